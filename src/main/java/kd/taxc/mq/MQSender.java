package kd.taxc.mq;

import kd.bos.mq.MessagePublisher;

/**
 * Sends a message on a queue of the platform's MQ.
 */
public class MQSender {

    public static void send(String queue, String message) {
        new MessagePublisher(queue).publish(message);
    }
}
