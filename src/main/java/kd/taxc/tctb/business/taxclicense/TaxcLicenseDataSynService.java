/*
 * Keeps the tctb_license_from license rows in step with the tax organizations. syncData runs under
 * a cluster-wide lock and performs three steps in order. deleteData purges rows not at version 3.0
 * outside the GROUP_TAXB group, along with rows that repeat a key. sysData, only for group "38",
 * carries activated rows forward from older product versions. syncByTaxorg reconciles the rows of
 * the requested version and group against the tax organizations' taxation-system entries. The
 * carry-forward and reconcile steps compare records by the string key from getLicenseDimIndex,
 * loading each side into a map so that set differences decide what to add or delete.
 */
package kd.taxc.tctb.business.taxclicense;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.common.enums.TaxationSysEnum;
import kd.taxc.common.util.TreeUtils;
import kd.taxc.constant.TaxcLicenseConstant;

public class TaxcLicenseDataSynService {

    private static Log logger = LogFactory.getLog(TaxcLicenseDataSynService.class);

    /**
     * Entity key used for every ORM query, save and delete here; deleteData's raw SQL instead
     * names the table t_tctb_license_from and its f-prefixed columns directly.
     */
    private static String TCTB_LICENSE_FROM = "tctb_license_from";

    /**
     * Deletes all rows whose group is 0 through the ORM delete; it is independent of syncData and
     * its lock.
     */
    public static void delDate() {
        DeleteServiceHelper.delete(TCTB_LICENSE_FROM, new QFilter[]{new QFilter("group", "=", 0)});
    }

    /**
     * ver and group select the rows syncByTaxorg reconciles, and group must be a numeric string
     * because it is parsed with Integer.parseInt there. The carry-forward step ignores ver and
     * takes its version from the license service instead.
     */
    public static void syncData(String ver, String group) {
        DLock lock = null;
        try {
            lock = DLock.create("taxc/license/syncData");
            // tryLock does not wait: when another caller holds the lock, this run is skipped with
            // only a log line and no retry.
            boolean getLock = lock.tryLock();
            if (getLock) {
                //先清理无效版本及重复数据
                deleteData();
                //先同步一次数据
                sysData(group);
                // A null id list makes syncByTaxorg load every tax organization.
                syncByTaxorg(null, ver, group);
            } else {
                logger.info("TaxcLicenseDataSynBusiness.syncData没有拿到锁！");
            }
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }


    private static void deleteData() {
        // Together with the next line this matches rows whose version is anything but "3.0" and
        // whose group is not GROUP_TAXB, so GROUP_TAXB rows survive at every version.
        QFilter q = new QFilter("ver", "!=", "3.0");
        q.and("group", "!=", TaxcLicenseConstant.GROUP_TAXB);
        DynamicObjectCollection uselessDyns = QueryServiceHelper.query(TCTB_LICENSE_FROM, "id", new QFilter[]{q});
        List<Object> uselessIds = new ArrayList<>(10);
        for (DynamicObject dyn : uselessDyns) {
            uselessIds.add(dyn.getLong("id"));
        }
        if (uselessIds.size() > 0) {
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(TCTB_LICENSE_FROM), uselessIds.toArray());
            logger.info("delete useless license:" + uselessIds.size());
        }

        // 结束删除无效ver 版本

        logger.info("开始检查重复数据");
        StringBuilder existSql =new StringBuilder() ;
        // Each org, group, version and taxation-system combination with more than one row marks
        // its org; only the org ids are collected, and the next query re-reads every row of those
        // orgs.
        existSql.append("select forgid,ftaxsys from t_tctb_license_from group by forgid,fgroupid,fver,ftaxsys having count(1)>1");
        Set<Long> orgIds = new HashSet<>(10);

        try (DataSet dataSet = DB.queryDataSet(TaxcLicenseDataSynService.class.getName(), DBRoute.of("taxc"), existSql.toString());){
            if (dataSet == null || !dataSet.hasNext()) {
                return;
            }
            for (Row row : dataSet) {
                orgIds.add(row.getLong("forgid"));
            }
        }
        if (orgIds.size() == 0) {
            return;
        }

        SqlBuilder querySql = new SqlBuilder();
        querySql.append(" select fid ,forgid ,fgroupid ,fver ,ftaxsys ,funifiedsocialcode FROM t_tctb_license_from  where ");
        querySql.appendIn("forgid",orgIds.toArray());
        // Sorting by license status descending within org, group and version makes the first row
        // met for each key the one with the highest status, e.g. of a "C" row and an "A" row with
        // the same key, the "C" row is kept and the "A" row deleted.
        querySql.append(" order by forgid,fgroupid,fver,flicensestatus desc");

        List<Object> deleteIds = new ArrayList<>(100);
        Map<String, Object> retainIdMap = new HashMap<>(100);
        try (DataSet dataSet = DB.queryDataSet(TaxcLicenseDataSynService.class.getName(), DBRoute.of("taxc"), querySql);){
            for (Row row : dataSet) {
                // The key adds the credit code to the duplicate query's grouping, so flagged rows
                // that differ only in credit code all survive; the first row of each key is
                // retained and every later one is queued for deletion.
                String groupKey = String.format("%s_%s_%s_%s_%s", row.getString("forgid"), row.getString("fgroupid"),row.getString("fver"),row.getString("ftaxsys"),row.getString("funifiedsocialcode"));
                Object value = retainIdMap.get(groupKey);
                if (value == null) {
                    retainIdMap.put(groupKey, row.getLong("fid"));
                    continue;
                }
                deleteIds.add(row.getLong("fid"));
            }
        }
        if (!deleteIds.isEmpty()){
            SqlBuilder deleteSql = new SqlBuilder();
            deleteSql.append(" delete from t_tctb_license_from where ");
            deleteSql.appendIn("fid",deleteIds);
            // Deleted with raw SQL on the taxc route rather than through DeleteServiceHelper as in
            // the version purge above.
            DB.execute(DBRoute.of("taxc"),deleteSql);
            logger.info("TaxcLicenseDataSynBusiness.deleteData,deleteIds:{}", deleteIds.toString());
        }

    }

    /**
     * Only group "38" gets the carry-forward; any other or null node returns at once. The first
     * character of the licensed product version picks the path. For "4" to "8", the matching
     * queryHistoryV*Data finds the newest lower-version rows, and saveData copies them under the
     * current version string. For example, version "8.0" with no "7.0" rows but some "6.0" rows
     * has its "6.0" rows copied as "8.0". Any other version builds "3.0" rows through sysData3.
     */
    private static void sysData(Object nodeId) {
        if (null == nodeId) {
            return;
        }
        if (!"38".equals(nodeId.toString())){
            return;
        }
        //同步以往低版本的数据
        String version = TaxcLicensePurchaseService.getVersion();
        if (version.startsWith("8")) {
            DynamicObjectCollection history_data = queryHistoryV8Data(nodeId);
            saveData(history_data,nodeId,version);
        }else if (version.startsWith("7")) {
            DynamicObjectCollection history_data = queryHistoryV7Data(nodeId);
            saveData(history_data,nodeId,version);
        }else if (version.startsWith("6")) {
            DynamicObjectCollection history_data = queryHistoryV6Data(nodeId);
            saveData(history_data,nodeId,version);
        }else if (version.startsWith("5")) {
            DynamicObjectCollection history_data = queryHistoryV5Data(nodeId);
            saveData(history_data,nodeId,version);
        } else if (version.startsWith("4")) {
            DynamicObjectCollection history_data = queryHistoryV4Data(nodeId);
            saveData(history_data,nodeId,version);
         } else {
            // License rows with status other than "1" supply the org ids for sysData3 and, for
            // group "34", their activation fields.
            DynamicObjectCollection tctb = QueryServiceHelper.query("tctb_license",
                "orgfield,licensestatus,activeuserid,canceluserid,activedate,canceldate", new QFilter[]{new QFilter("status","!=","1")});
            DynamicObjectCollection dos = TreeUtils.getOrgLists();
            //查询税务组织的社会信用代码
            DynamicObjectCollection doc1 = QueryServiceHelper.query("bastax_taxorg", "id,unifiedsocialcode", null);
            Map<String, DynamicObject> doc = new HashMap<>();
            for (DynamicObject d : doc1) {
                doc.put(d.getString("id"),d);
            }
            sysData3(nodeId, doc, tctb, dos);
        }
    }

    /**
     * Creates version "3.0" rows for group nodeId, first for each org in the license table and
     * then for each org-tree node that also has a tax-organization record, skipping orgs that
     * already have a 3.0 row in this group. Every new row is also put into the map, so an org
     * appearing twice or in both sources gets one row. nodeId must be a String holding an integer,
     * as the cast and parseInt need.
     */
    private static void sysData3(Object nodeId, Map<String, DynamicObject> doc, DynamicObjectCollection tctb, DynamicObjectCollection dos) {
        if (null == nodeId) {
            return;
        }
        //查询原来的
        DynamicObjectCollection result = QueryServiceHelper.query(TCTB_LICENSE_FROM,"orgid",new QFilter[]{new QFilter("group", "=", Integer.parseInt((String)nodeId)),new QFilter("ver", "=", "3.0")});
        Map<String, DynamicObject> map = new HashMap<>();
        for (DynamicObject d : result) {
            map.put(d.getString("orgid"),d);
        }
        List<DynamicObject> list = new ArrayList<>();
        //执照表
        for (DynamicObject r : tctb) {
            //查询每一个是否包含，不包含的话就拿过来，加一笔
            DynamicObject temp = map.get(r.getString("orgfield"));
            if (null == temp) {
                DynamicObject d = new DynamicObject(EntityMetadataCache.getDataEntityType(TCTB_LICENSE_FROM));
                d.set("orgid", r.getString("orgfield"));
                map.put(r.getString("orgfield"),d);
                d.set("group", nodeId);
                d.set("ver", "3.0");
                if (null != doc.get(r.getString("orgfield"))) {
                    d.set("unifiedsocialcode",doc.get(r.getString("orgfield")).get("unifiedsocialcode"));
                }
                // 分组为34时沿用执照表中的状态信息，否则状态置为A
                if ("34".equals(nodeId)) {
                    d.set("licensestatus", r.get("licensestatus"));
                    d.set("activeuserid", r.get("activeuserid"));
                    d.set("canceluserid", r.get("canceluserid"));
                    d.set("activedate", r.get("activedate"));
                    d.set("canceldate", r.get("canceldate"));
                } else {
                    d.set("licensestatus", "A");
                }
                d.set("password","");
                list.add(d);
            }
        }

        for (DynamicObject r : dos) {
            //查询每一个是否包含，不包含的话就拿过来，加一笔
            DynamicObject temp = map.get(r.getString("id"));
            //判断税务组织的社会信用代码是否存在
            if (null == temp && null != doc.get(r.getString("id"))) {
                DynamicObject d =  new DynamicObject(EntityMetadataCache.getDataEntityType(TCTB_LICENSE_FROM));
                d.set("orgid", r.getString("id"));
                map.put(r.getString("id"),d);
                d.set("group",nodeId);
                d.set("unifiedsocialcode",doc.get(r.getString("id")).get("unifiedsocialcode"));
                d.set("licensestatus", "A");
                d.set("ver", "3.0");
                d.set("password","");
                list.add(d);
            }
        }
        if (list.size() > 0) {
            // The array passed to toArray only fixes the element type; with one or more rows it is
            // filled or replaced to the list's size.
            SaveServiceHelper.save(list.toArray(new DynamicObject[1]));
        }
    }

    /**
     * The queryHistoryV*Data methods form a chain: each looks for activated rows one major version
     * lower and, if there are none, defers to the next lower method, ending at "3.0". V8 tries
     * "7.0", "6.0", "5.0", "4.0" and "3.0" in turn and returns the first non-empty set.
     */
    private static DynamicObjectCollection queryHistoryV8Data(Object nodeId) {
        DynamicObjectCollection doc_ver_7 = queryDataByVer(nodeId,"7.0");
        if (doc_ver_7.size() > 0) {
            return doc_ver_7;
        }
        return queryHistoryV7Data(nodeId);
    }

    private static DynamicObjectCollection queryHistoryV7Data(Object nodeId) {
        DynamicObjectCollection doc_ver_6 = queryDataByVer(nodeId, "6.0");
        if (doc_ver_6.size() > 0) {
            return doc_ver_6;
        }
        return queryHistoryV6Data(nodeId);
    }

    private static DynamicObjectCollection queryHistoryV6Data(Object nodeId) {
        DynamicObjectCollection doc_ver_5 = queryDataByVer(nodeId,"5.0");
        if (doc_ver_5.size() > 0) {
            return doc_ver_5;
        }
        return queryHistoryV5Data(nodeId);
    }

    private static DynamicObjectCollection queryHistoryV5Data(Object nodeId) {
        DynamicObjectCollection doc_ver_4 = queryDataByVer(nodeId,"4.0");
        if (doc_ver_4.size() > 0) {
            return doc_ver_4;
        }
        return queryHistoryV4Data(nodeId);
    }

    private static DynamicObjectCollection queryHistoryV4Data(Object nodeId) {
        DynamicObjectCollection doc_ver_3 = queryDataByVer(nodeId, "3.0");
        if (doc_ver_3.size() > 0) {
            return doc_ver_3;
        }
        // With no activated rows at any earlier version, an empty collection is returned, so
        // saveData adds nothing.
        return new DynamicObjectCollection();
    }

    /**
     * Returns the rows of group nodeId at exactly version ver whose status is "B" or "C", so
     * status "A" rows are never carried forward; the selected fields are the ones saveData copies.
     */
    private static DynamicObjectCollection queryDataByVer(Object nodeId,String ver) {
        //查询原来的
        DynamicObjectCollection docs = QueryServiceHelper.query(TCTB_LICENSE_FROM,
                "orgid,unifiedsocialcode,licensestatus,activeuserid,canceluserid,activedate,canceldate,ver,taxsys",
                new QFilter[]{new QFilter("group", "=", Integer.parseInt((String)nodeId)),
                        new QFilter("ver", "in", new String[]{ver}),
                        new QFilter("licensestatus", "in", new String[]{"B", "C"})});
        return docs;
    }

    /**
     * 保存数据
     *
     * @param lastVersionLicenseDyns
     * @param nodeId
     * @param ver
     */
    private static void saveData(DynamicObjectCollection lastVersionLicenseDyns, Object nodeId,String ver) {
        // Keys the tax organizations' taxation-system entries and the current version's rows alike
        // by getLicenseDimIndex. A previous-version row is copied only when its key still exists
        // among the entries and the current version lacks it. The query names entry fields, so
        // each entry of a tax organization contributes its own key.
        DynamicObjectCollection taxorgDyns = QueryServiceHelper.query("bastax_taxorg",
            "id,unifiedsocialcode,entryentity.entry_taxationsys,entryentity.entry_unifiedsocialcode", new QFilter[]{});
        Map<String, DynamicObject> taxorgDynsByIndex = new HashMap<>(8);
        for (DynamicObject dyn : taxorgDyns) {
            String index = getLicenseDimIndex(dyn.getLong("id"), dyn.getLong("entryentity.entry_taxationsys"),dyn.getString("entryentity.entry_unifiedsocialcode"));
            taxorgDynsByIndex.put(index, dyn);
        }

        DynamicObjectCollection currentVersionLicenseDyns = QueryServiceHelper.query(TCTB_LICENSE_FROM, "id,orgid,taxsys,unifiedsocialcode", new QFilter[]{new QFilter("group", "=", Integer.parseInt((String) nodeId)), new QFilter("ver", "=", ver)});
        Map<String, DynamicObject> currentVersionLicenseDynsByIndex = new HashMap<>(8);
        for (DynamicObject dyn : currentVersionLicenseDyns) {
            String index = getLicenseDimIndex(dyn.getLong("orgid"), dyn.getLong("taxsys"),dyn.getString("unifiedsocialcode"));
            currentVersionLicenseDynsByIndex.put(index, dyn);
        }

        List<DynamicObject> list = new ArrayList<>();
        Set<String> newDynIndex = new HashSet<>(8);
        for (DynamicObject lastVersionLicenseDyn : lastVersionLicenseDyns) {
            String lastVersionLicenseIndex = getLicenseDimIndex(lastVersionLicenseDyn.getLong("orgid"), lastVersionLicenseDyn.getLong("taxsys"),lastVersionLicenseDyn.getString("unifiedsocialcode"));
            // Rows whose org, taxation system or credit code no longer match a tax-organization
            // entry are not carried forward.
            if (!taxorgDynsByIndex.containsKey(lastVersionLicenseIndex)) {
                continue;
            }
            DynamicObject temp = currentVersionLicenseDynsByIndex.get(lastVersionLicenseIndex);
            if (null == temp) {
                Long taxsysId = lastVersionLicenseDyn.getLong("taxsys");
                DynamicObject d = new DynamicObject(EntityMetadataCache.getDataEntityType(TCTB_LICENSE_FROM));
                d.set("orgid", lastVersionLicenseDyn.getString("orgid"));
                d.set("group", nodeId);
                d.set("ver", ver);
                // 社会统一信用代码
                d.set("unifiedsocialcode", lastVersionLicenseDyn.getString("unifiedsocialcode"));
                d.set("licensestatus", lastVersionLicenseDyn.get("licensestatus"));
                d.set("activeuserid", lastVersionLicenseDyn.get("activeuserid"));
                d.set("canceluserid", lastVersionLicenseDyn.get("canceluserid"));
                d.set("activedate", lastVersionLicenseDyn.get("activedate"));
                d.set("canceldate", lastVersionLicenseDyn.get("canceldate"));
                d.set("password", "");
                // A missing or zero taxation system is stored as the CHAIN_MAINLAND id, while the
                // key used for matching above still holds the original value.
                if (taxsysId == null || taxsysId == 0) {
                    d.set("taxsys", TaxationSysEnum.CHAIN_MAINLAND.getId());
                }else {
                    d.set("taxsys", lastVersionLicenseDyn.get("taxsys"));
                }
                // If the previous version holds repeated keys, only the first becomes a new row;
                // newDynIndex tracks the keys queued in this call.
                if (!newDynIndex.contains(lastVersionLicenseIndex)) {
                    newDynIndex.add(lastVersionLicenseIndex);
                    list.add(d);
                }
            }
        }
        if (list.size() > 0) {
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
        }
    }

     /**
      * Keys present in the license rows but not among the tax-organization entries are deleted,
      * and keys present only among the entries get a new row with status "A". A null or empty
      * taxorgIds means every tax organization; group must parse as an integer.
      */
     private static void syncByTaxorg(List<Long> taxorgIds,String version,String group) {

        logger.info("开始同步税务组织税制税局");
        if (taxorgIds == null || taxorgIds.size() ==0 ) {
            DynamicObjectCollection taxorgDyns = QueryServiceHelper.query("bastax_taxorg", "id", new QFilter[]{});
             taxorgIds = taxorgDyns.stream().map(v ->v.getLong("id")).collect(Collectors.toList());
        }

        DynamicObjectCollection taxorgDyns = QueryServiceHelper.query("bastax_taxorg",
                "id,unifiedsocialcode,entryentity.entry_taxationsys,entryentity.entry_unifiedsocialcode", new QFilter[]{new QFilter("id", "in", taxorgIds)});
        Map<String, DynamicObject> taxorgDynsByIndex = new HashMap<>(8);
        for (DynamicObject dyn : taxorgDyns) {
            String nsrsbh = dyn.getString("entryentity.entry_unifiedsocialcode");
            // Entries with an empty credit code produce no key, so a license row for that org and
            // taxation system finds no match and is deleted below.
            if(StringUtils.isEmpty(nsrsbh)) {
                continue;
            }
            String index = getLicenseDimIndex(dyn.getLong("id"), dyn.getLong("entryentity.entry_taxationsys"), nsrsbh);
            taxorgDynsByIndex.put(index, dyn);
        }

        DynamicObjectCollection licenseDyns = QueryServiceHelper.query(TCTB_LICENSE_FROM, "id,orgid,taxsys,unifiedsocialcode", new QFilter[]{new QFilter("group", "=", Integer.parseInt(group)), new QFilter("ver", "=", version), new QFilter("orgid","in",taxorgIds),});
        Map<String, DynamicObject> licenseDynsByIndex = new HashMap<>(8);
        for (DynamicObject dyn : licenseDyns) {
            String index = getLicenseDimIndex(dyn.getLong("orgid"), dyn.getLong("taxsys"),dyn.getString("unifiedsocialcode"));
            licenseDynsByIndex.put(index, dyn);
        }

        // Set difference of license keys minus tax-organization keys. For example, license keys
        // {"1_2_X","1_3_Y"} against entry keys {"1_2_X","1_4_Z"} delete the "1_3_Y" row, and the
        // block below adds a row for "1_4_Z".
        List<String> needDeleteIndex = new ArrayList<>();
        needDeleteIndex.addAll(licenseDynsByIndex.keySet());
        needDeleteIndex.removeAll(taxorgDynsByIndex.keySet());

        List<Long> needDeleteIds = new ArrayList<>(10);
        for (String deleteindex : needDeleteIndex) {
            DynamicObject dyn = licenseDynsByIndex.get(deleteindex);
            if (dyn != null) {
                needDeleteIds.add(dyn.getLong("id"));
            }
        }
         logger.info("删除无效数据：" + JSON.toJSONString(needDeleteIds));
        if (needDeleteIds.size() > 0) {
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(TCTB_LICENSE_FROM), needDeleteIds.toArray(new Long[1]));
        }

        List<String> needAddIndex = new ArrayList<>();
        needAddIndex.addAll(taxorgDynsByIndex.keySet());
        needAddIndex.removeAll(licenseDynsByIndex.keySet());
        List<DynamicObject> needAddDyns = new ArrayList<>(10);
        for (String addIndex : needAddIndex) {
            DynamicObject taxorgDyn = taxorgDynsByIndex.get(addIndex);

            DynamicObject d = new DynamicObject(EntityMetadataCache.getDataEntityType(TCTB_LICENSE_FROM));
            // orgid, unifiedsocialcode and taxsys all come from the tax organization and its
            // entry, so the new row's key equals addIndex.
            d.set("orgid", taxorgDyn.getLong("id"));
            d.set("group", group);
            d.set("unifiedsocialcode", taxorgDyn.get("entryentity.entry_unifiedsocialcode"));
            d.set("licensestatus", "A");
            d.set("ver", version);
            d.set("password", "");
            d.set("taxsys", taxorgDyn.get("entryentity.entry_taxationsys"));
            needAddDyns.add(d);
        }
          if (needAddDyns.size() > 0) {
             SaveServiceHelper.save(needAddDyns.toArray(new DynamicObject[1]));
             List<Long> ids = needAddDyns.stream().map(v ->v.getLong("id")).collect(Collectors.toList());
             logger.info("新增数据：" + JSON.toJSONString(ids));
        }

    }

    /**
     * Joins the three values with underscores, e.g. 100, 2 and "ABC" give "100_2_ABC". A null part
     * becomes the text "null", so both sides of a comparison must build their keys with this same
     * method.
     */
    private static String getLicenseDimIndex(Long orgId, Long taxsysId, String nsrbh) {
        return orgId + "_" + taxsysId+"_"+nsrbh;
    }

    /**
     * Loads the group's rows across all versions, indexes them by org and then taxation system,
     * and deletes each row whose org and taxation-system pair is missing from
     * taxorgIdWithTaxsysDyn. Where several versions share an org and taxation system, the inner
     * map keeps only the last row read, so only that row is checked and possibly deleted.
     */
    private static void deleteLicenseByOrg(Map<String, Map<Long, DynamicObject>> licenseOrgWithTaxsysDyns, Map<String, Map<Long, DynamicObject>> taxorgIdWithTaxsysDyn, Object nodeId) {
        DynamicObjectCollection allVersionLicense = QueryServiceHelper.query(TCTB_LICENSE_FROM, "id,orgid,taxsys", new QFilter[]{new QFilter("group", "=", Integer.parseInt((String) nodeId))});
        Map<String, Map<Long, DynamicObject>> alllicenseOrgWithTaxsysDyns = new HashMap<>(8);
        for (DynamicObject d : allVersionLicense) {
            Long taxsysId = d.getLong("taxsys");
            Map<Long, DynamicObject> taxsysMap = alllicenseOrgWithTaxsysDyns.computeIfAbsent(d.getString("orgid"), k -> new HashMap<>(8));
            taxsysMap.put(taxsysId, d);
        }
        List<Object> deleteIdsByTaxsys = new ArrayList<>(10);
        for (Map<Long, DynamicObject> licensTaxsysWithDyn : alllicenseOrgWithTaxsysDyns.values()) {
            for (Map.Entry<Long, DynamicObject> entry : licensTaxsysWithDyn.entrySet()) {
                Long taxsysId = entry.getKey();
                DynamicObject licensDyn = entry.getValue();
                licensDyn.getString("unifiedsocialcode");
                if (taxorgIdWithTaxsysDyn.get(licensDyn.getString("orgid")) != null && taxorgIdWithTaxsysDyn.get(licensDyn.getString("orgid")).get(taxsysId) != null) {
                    continue;
                }
                deleteIdsByTaxsys.add(licensDyn.getLong("id"));
            }
        }
        if (deleteIdsByTaxsys.size() > 0) {
            MainEntityType metaType = MetadataServiceHelper.getDataEntityType(TCTB_LICENSE_FROM);
            DeleteServiceHelper.delete(metaType, deleteIdsByTaxsys.toArray(new Object[1]));
        }
    }

}
