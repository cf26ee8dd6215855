/*
 * Writes a compare status and an update status onto dynamic objects, either one object or a whole
 * list, always storing them in the "comparestatus" and "updatestatus" fields.
 */
package kd.taxc.tctb.business.mq.consumer.taxinfo.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxtypeCardHelper {
	public static final String DELIMTER = "_";
	private static final String COMPARESTATUS = "comparestatus";
    private static final String UPDATESTATUS = "updatestatus";
    /**
     * Applies the same status pair to each element in turn; an empty list changes nothing.
     */
    public static void setDataStatus(List<DynamicObject> data, String compareStatus, String updateStatus) {
		for (DynamicObject obj : data) {
			setSingleDataStatus(obj, compareStatus, updateStatus);
		}
	}

	public static void setSingleDataStatus(DynamicObject data, String compareStatus, String updateStatus) {
		data.set(COMPARESTATUS, compareStatus);
		data.set(UPDATESTATUS, updateStatus);
	}
}
