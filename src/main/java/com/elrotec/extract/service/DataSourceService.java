/*
 * Manages stored data-source records and the catalogue of supported source types. CRUD calls pass
 * straight to DataSourceMapper, and on insert and update the username and password go through
 * CryptoUtil.ensureEncrypted first. Supported types are loaded at startup into static fields. Both
 * the instance lookups and the static getters read these fields, so the bean must be initialised
 * before those getters run. Connection tests and plugin lookup go through DataSourcePluginEnum.
 */
package com.elrotec.extract.service;

import com.elrotec.base.core.config.OdinBaseProperty;
import com.elrotec.base.utils.CryptoUtil;
import com.elrotec.common.core.domain.AjaxResult;
import com.elrotec.extract.domain.datasource.DataSource;
import com.elrotec.extract.domain.datasource.SupportedDataSource;
import com.elrotec.extract.mapper.DataSourceMapper;
import com.elrotec.plugins.DataSourcePlugin;
import com.elrotec.plugins.DataSourcePluginEnum;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataSourceService {
	//初始化service里面是可以存放全局变量的
	private static final Logger logger = LoggerFactory.getLogger(DataSourceService.class);

	@Autowired
	private DataSourceMapper datasourceMapper;
	final static String CACHE_KEY_SUPPORT = "odin:biz:ds:supported:list";
	static List<SupportedDataSource > supportedDataSources;
	/**
	 * Keyed by name and filled only in init; the reload in getAllSupported refreshes the list but
	 * not this map.
	 */
	static Map<String ,SupportedDataSource> sourceSupportMap=new HashMap<>();

	@PostConstruct
	public void init() {
		supportedDataSources=datasourceMapper.getAllSupported();
		// When two entries share a name, the later one in the list wins, because HashMap.put
		// overwrites.
		supportedDataSources.forEach(s->sourceSupportMap.put(s.getName(),s));
	}

	public List<SupportedDataSource> getAllSupported() {
		// Reloads from the mapper when the list is null or empty, for example when no rows existed
		// at startup.
		if (supportedDataSources == null || supportedDataSources.isEmpty()) {
			supportedDataSources = datasourceMapper.getAllSupported();
		}
		return supportedDataSources;
	}

	public SupportedDataSource getDataSourceSupport(String connector, String name) {
		//获取单个数据源
		for (SupportedDataSource supportedDataSource : supportedDataSources) {
			// Both connector and name must match; the first match wins, and null means there was
			// none.
			if (supportedDataSource.getConnector().equals(connector) && supportedDataSource.getName().equals(name)) {
				return supportedDataSource;
			}
		}
		return null;
	}

	public AjaxResult addDataSource(DataSource datasource) {
		// 账号密码加密后存储
		datasource.setUsername(CryptoUtil.ensureEncrypted(datasource.getUsername(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
		datasource.setPassword(CryptoUtil.ensureEncrypted(datasource.getPassword(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
		int i = datasourceMapper.insertDataSource(datasource);
		// Any affected row count above zero is success, and zero gives error code 406; update and
		// delete follow the same rule.
		return i > 0 ? AjaxResult.success() : AjaxResult.error(406, "添加失败");
	}

	public List<DataSource> listDataSource(DataSource datasource) {
		return datasourceMapper.selectDataSource(datasource);
	}

	public DataSource getDataSource(Long id) {
		return datasourceMapper.getDataSourceById(id);
	}

	public AjaxResult updateDataSource(DataSource datasource) {
		datasource.setUsername(CryptoUtil.ensureEncrypted(datasource.getUsername(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
		datasource.setPassword(CryptoUtil.ensureEncrypted(datasource.getPassword(), OdinBaseProperty.getProp().getCrypto().getDefaultAesKey()));
		int i = datasourceMapper.updateDataSource(datasource);
		return i > 0 ? AjaxResult.success() : AjaxResult.error(406, "更新失败");
	}

	public AjaxResult delDataSource(Long id) {
		int i = datasourceMapper.delDataSource(id);
		return i > 0 ? AjaxResult.success() : AjaxResult.error(406, "删除失败");
	}

	public AjaxResult testDataSource(DataSource datasource) {
		try{
			try (Connection conn=DataSourcePluginEnum.getPluginInstance(datasource).getConnection();){
				return AjaxResult.success("成功");
			}
		}catch(Exception e){
			// The connection is opened only to prove it works and is closed at once. Any failure,
			// including plugin lookup, comes back as error 406 with the exception text instead of
			// being thrown.
			return AjaxResult.error(406,e.toString());
		}
	}

	//从静态缓存中取数据源支持信息
	public static String getDriverForSource(String name) {
		// The name must be a key in the map; otherwise get returns null and this line throws
		// NullPointerException.
		return sourceSupportMap.get(name).getDriverClass();
	}

	public static SupportedDataSource getEntityForSource(String name) {
		return sourceSupportMap.get(name);
	}

	/**
	 * 获取数据源插件实例
	 * @param dataSource 数据源配置,包含连接信息和类型(name)
	 * @return 数据源插件实例
	 */
	public DataSourcePlugin getDsPlugin(DataSource dataSource) {
		return DataSourcePluginEnum.getPluginInstance(dataSource);
	}


}
