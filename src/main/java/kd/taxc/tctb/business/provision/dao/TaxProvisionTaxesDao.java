/*
 * Looks up provision records by id to get their entity number, and declaration drafts by bill
 * number to get their accrual plan id. Each lookup runs one query on the taxc route. Each public
 * method turns its list into comma-joined text, splices it into the IN placeholder of a fixed SQL
 * string, and copies every result row into a HashMap. Keys with no matching row are simply absent
 * from the returned map.
 */
package kd.taxc.tctb.business.provision.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TaxProvisionTaxesDao {
    /**
     * The single ? is replaced as text rather than bound as a parameter, so the whole joined list
     * lands inside the IN clause.
     */
    private static final String SQL_QUERY_JTD = "select fid,fentitynumber from t_itp_proviston_taxes where fid in (?)";
    private static final String SQL_QUERY_DRAFTTAXPLAN = "select fbillno,faccrualplan from t_tpo_declare_main_tsd where fbillno in (?)";

    /**
     * 根据草稿单号获取草稿单taxplaneid
     */
    public static Map<String, Long> getDraftTaxPlanId(List<String> draftBillNos) {
        Map<String, Long> map = new HashMap<>(8);
        // Bill numbers are quoted and comma-joined, e.g. [A1, B'2] gives fbillno in ('A1','B''2').
        String sql = SQL_QUERY_DRAFTTAXPLAN.replace("?", sqlJoinString(draftBillNos));
        try (DataSet ds = DB.queryDataSet("TaxProvisionFlexUpgradeServiceImpl", DBRoute.of("taxc"), sql)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String billNo = row.getString("fbillno");
                Long planId = row.getLong("faccrualplan");
                // If two rows share a bill number, the later row's plan id replaces the earlier
                // one.
                map.put(billNo, planId);
            }
        }
        return map;
    }

    /**
     * 根据申报草稿单获取单据编号
     */
    public static Map<Long, String> getDraftBillno(List<Long> jtdIds) {
        Map<Long, String> map = new HashMap<>(8);
        // Ids are written as bare numbers, e.g. [5, 7] gives fid in (5,7).
        String sql = SQL_QUERY_JTD.replace("?", sqlJoinLong(jtdIds));
        try (DataSet ds = DB.queryDataSet("TaxProvisionFlexUpgradeServiceImpl", DBRoute.of("taxc"), sql)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long id = row.getLong("fid");
                String draftNo = row.getString("fentitynumber");
                map.put(id, draftNo);
            }
        }
        return map;
    }

    private static String sqlJoinLong(List<Long> list) {
        StringBuilder sb = new StringBuilder();
        for (Long l : list) {
            // A comma goes before every element except the first.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(l);
        }

        return sb.toString();
    }

    private static String sqlJoinString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // escape single quotes so values cannot break out of the SQL literal
            sb.append("'").append(s == null ? null : s.replace("'", "''")).append("'");
        }
        return sb.toString();
    }
}
