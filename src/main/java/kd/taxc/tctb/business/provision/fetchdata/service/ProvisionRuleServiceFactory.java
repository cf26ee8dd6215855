/*
 * Each call builds a new fetch service wired to the default calculate implementation; nothing is
 * cached or shared between calls.
 */
package kd.taxc.tctb.business.provision.fetchdata.service;

import kd.taxc.tctb.business.provision.fetchdata.service.impl.ProvisionRuleCalculateServiceImpl;

/**
 * Gives the provision rule services.
 */
public class ProvisionRuleServiceFactory {

    public static ProvisionRuleFetchService getFetchService() {
        return new ProvisionRuleFetchService(new ProvisionRuleCalculateServiceImpl());
    }
}
