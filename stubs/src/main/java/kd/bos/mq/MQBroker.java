// Stand-in for the platform's message queue (kd.bos); not the platform itself.
package kd.bos.mq;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kd.bos.mq.support.partition.MQConfig;
import kd.bos.orm.impl.Store;

/**
 * The stand-in's queues. Consumers are registered from the XML of an {@link MQConfig}: each
 * {@code <queue name="..." consumer="class"/>} element. A message published on a queue is handed to
 * its consumer on the publishing thread; one published while a consumer runs waits until that
 * consumer has returned, as it would on a real queue. Each delivery records the consumer's answer
 * and the rows of the database it changed.
 */
public final class MQBroker {
    private static final Map<String, MessageConsumer> CONSUMERS = new ConcurrentHashMap<>();
    private static final List<Delivery> DELIVERIES = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Deque<Delivery>> PENDING = new ThreadLocal<>();
    private static final AtomicLong IDS = new AtomicLong();

    private MQBroker() {
    }

    /** Registers a consumer for every queue the config names; gives the queue names. */
    public static List<String> register(MQConfig config) {
        List<String> queues = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(config.generateConfig()))).getElementsByTagName("queue");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element queue = (Element) nodes.item(i);
                Class<?> type = Class.forName(queue.getAttribute("consumer"), true, Thread.currentThread().getContextClassLoader());
                CONSUMERS.put(queue.getAttribute("name"), (MessageConsumer) type.getDeclaredConstructor().newInstance());
                queues.add(queue.getAttribute("name"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot register the consumers of " + config.getClass().getName(), e);
        }
        return queues;
    }

    /** Publishes a message on a queue; gives its delivery, answered unless published by a running consumer. */
    public static Delivery publish(String queue, Object message) {
        Delivery delivery = new Delivery(queue, "msg-" + IDS.incrementAndGet(), message);
        DELIVERIES.add(delivery);
        Deque<Delivery> pending = PENDING.get();
        if (pending != null) {
            pending.add(delivery);
            return delivery;
        }
        pending = new ArrayDeque<>();
        pending.add(delivery);
        PENDING.set(pending);
        try {
            while (!pending.isEmpty()) {
                deliver(pending.poll());
            }
        } finally {
            PENDING.remove();
        }
        return delivery;
    }

    /** Every message published so far, in publishing order. */
    public static List<Delivery> deliveries() {
        return Collections.unmodifiableList(DELIVERIES);
    }

    private static void deliver(Delivery delivery) {
        MessageConsumer consumer = CONSUMERS.get(delivery.queue);
        if (consumer == null) {
            delivery.status = "no consumer";
            return;
        }
        Map<String, String> before = rows();
        try {
            consumer.onMessage(delivery.message, delivery.messageId, false, delivery);
        } catch (RuntimeException e) {
            delivery.error = e;
        }
        Map<String, String> after = rows();
        Set<String> keys = new HashSet<>(before.keySet());
        keys.addAll(after.keySet());
        for (String key : keys) {
            if (!Objects.equals(before.get(key), after.get(key))) {
                delivery.changed.merge(key.substring(0, key.indexOf(':')), 1, Integer::sum);
            }
        }
    }

    /** Every row of the database, keyed by table and primary key. */
    private static Map<String, String> rows() {
        Map<String, String> rows = new HashMap<>();
        Connection c = Store.connection();
        try (Statement st = c.createStatement();
             ResultSet tables = c.getMetaData().getTables(null, "PUBLIC", "%", new String[]{"TABLE"})) {
            while (tables.next()) {
                String table = tables.getString("TABLE_NAME").toLowerCase();
                String key;
                try (ResultSet pk = c.getMetaData().getPrimaryKeys(null, "PUBLIC", tables.getString("TABLE_NAME"))) {
                    key = pk.next() ? pk.getString("COLUMN_NAME") : null;
                }
                try (ResultSet rs = st.executeQuery("select * from " + table)) {
                    int columns = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 1; i <= columns; i++) {
                            row.append(rs.getString(i)).append('|');
                        }
                        rows.put(table + ":" + (key == null ? row : rs.getString(key)), row.toString());
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** One published message and what came of it; the acker its consumer answers through. */
    public static final class Delivery implements MessageAcker {
        private final String queue;
        private final String messageId;
        private final Object message;
        private final Map<String, Integer> changed = new TreeMap<>();
        private String status = "unanswered";
        private RuntimeException error;

        private Delivery(String queue, String messageId, Object message) {
            this.queue = queue;
            this.messageId = messageId;
            this.message = message;
        }

        @Override
        public void ack(String id) {
            if (messageId.equals(id)) {
                status = "acked";
            }
        }

        @Override
        public void discard(String id) {
            if (messageId.equals(id)) {
                status = "discarded";
            }
        }

        public String getQueue() {
            return queue;
        }

        public Object getMessage() {
            return message;
        }

        /** acked, discarded, unanswered, or no consumer. */
        public String getStatus() {
            return status;
        }

        /** Rows added, changed or removed by the consumer, per table. */
        public Map<String, Integer> getChanged() {
            return changed;
        }

        @Override
        public String toString() {
            return queue + " " + messageId + ": " + status + (error == null ? "" : " (" + error + ")") + ", rows changed " + changed;
        }
    }
}
