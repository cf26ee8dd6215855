/*
 * Supplies the message-queue consumer configuration by reading a classpath XML resource as UTF-8
 * text and returning it unchanged.
 */
package kd.taxc.tctb.business.mq.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.mq.support.partition.MQConfig;
import kd.bos.util.StringUtils;

/**
 * 消费端注册服务
 *
 */
public class ConsumerRegistryService implements MQConfig {
	
	private static final String UTF_8 = "UTF-8";

	@Override
	public String generateConfig() {
		String xml = null;
		// Try-with-resources closes the stream even when the read fails, and read errors are
		// rethrown unchecked because generateConfig declares no checked exceptions.
		try (
				InputStream inputStream = ConsumerRegistryService.class.getResourceAsStream("/tctb/mqbizconfig.xml");
			) {
			xml = StringUtils.fromInputStream(inputStream, UTF_8);
			
		} catch(IOException e) {
			// 如果提示加载配置出错，一般为配置文件路径或者名字问题，注意是 / 开头的是 resources目录下。
			throw new UncheckedIOException(e);
		}
		return xml;
	}

}
