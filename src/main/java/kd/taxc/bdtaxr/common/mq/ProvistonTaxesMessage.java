package kd.taxc.bdtaxr.common.mq;

import java.util.List;

/**
 * A message about provision bills: its topic, the event (operation) and one info per bill.
 */
public class ProvistonTaxesMessage {

    private String topic;

    private String event;

    private List<ProvistonTaxesMessageInfo> messageInfos;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public List<ProvistonTaxesMessageInfo> getMessageInfos() {
        return messageInfos;
    }

    public void setMessageInfos(List<ProvistonTaxesMessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
    }
}
