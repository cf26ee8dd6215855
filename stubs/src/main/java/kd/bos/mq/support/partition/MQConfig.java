// Stand-in for the platform's message queue (kd.bos); not the platform itself.
package kd.bos.mq.support.partition;

/** A module's queue configuration: XML naming each queue and the consumer class that takes it. */
public interface MQConfig {
    String generateConfig();
}
