package kd.taxc.bdtaxr.common.dto.license;

import java.util.ArrayList;
import java.util.List;

public class LicenseDtoHelper {

    /**
     * A result for the queried org and taxation system, without a licence.
     */
    public static LicenseCheckResultDto initResultByQueryDto(LicenseCheckQueryDto queryDto) {
        return new LicenseCheckResultDto(queryDto.getOrgId(), queryDto.getTaxationSysId());
    }

    public static List<LicenseCheckResultDto> initResultByQueryDto(List<LicenseCheckQueryDto> queryDtos, boolean hasLicense) {
        return initResultByQueryDto(queryDtos, hasLicense, null);
    }

    /**
     * One result per query, in order, each with the given answer; none for a null list.
     */
    public static List<LicenseCheckResultDto> initResultByQueryDto(List<LicenseCheckQueryDto> queryDtos, boolean hasLicense, String msg) {
        List<LicenseCheckResultDto> results = new ArrayList<>(10);
        if (queryDtos != null) {
            for (LicenseCheckQueryDto queryDto : queryDtos) {
                LicenseCheckResultDto result = initResultByQueryDto(queryDto);
                result.setHasLicense(hasLicense);
                result.setMsg(msg);
                results.add(result);
            }
        }
        return results;
    }
}
