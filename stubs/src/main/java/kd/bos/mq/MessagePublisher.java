// Stand-in for the platform's MQ publishing (kd.bos); not the platform itself.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Publishes messages on one queue; the messages published are kept per queue, in order. */
public class MessagePublisher {
    private static final Map<String, List<Object>> PUBLISHED = new ConcurrentHashMap<>();
    private final String queue;

    public MessagePublisher(String queue) {
        this.queue = queue;
    }

    public void publish(Object message) {
        published(queue).add(message);
    }

    /** The messages published on a queue so far; clearing the list forgets them. */
    public static List<Object> published(String queue) {
        return PUBLISHED.computeIfAbsent(queue, q -> Collections.synchronizedList(new ArrayList<>()));
    }
}
