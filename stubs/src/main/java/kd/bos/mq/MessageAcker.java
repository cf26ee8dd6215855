// Stand-in for the platform's message queue (kd.bos); not the platform itself.
package kd.bos.mq;

/** How a consumer answers a message: done with it, or thrown away. */
public interface MessageAcker {
    void ack(String messageId);

    void discard(String messageId);
}
