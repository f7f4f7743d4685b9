/*
 * Builds a new Resource description from a source table. It loads the stored DataSource and asks
 * its plugin for resource data and column info. ResourceService.setResByCol then fills the
 * resource from those columns, and an empty ResourceDispatcher is attached. Any failure is logged
 * and rethrown as OdinServiceException.
 */
package com.elrotec.extract.service;

import com.elrotec.base.common.exception.OdinServiceException;
import com.elrotec.base.core.database.entity.ColInfo;
import com.elrotec.extract.domain.datasource.TableInfo;
import com.elrotec.extract.domain.resource.Resource;
import com.elrotec.extract.domain.resource.ResourceBody;
import com.elrotec.extract.domain.resource.ResourceData;
import com.elrotec.extract.domain.resource.ResourceDispatcher;
import com.elrotec.plugins.DataSourcePlugin;
import com.elrotec.plugins.DataSourcePluginEnum;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceTrans {

    private static final Logger log = LoggerFactory.getLogger(ResourceTrans.class);

    @Autowired
    DataSourceService dataSourceService;


    //根据数据源和表信息初始化资源
    public Resource initResource(String originType, Long originId, TableInfo table) {
        try {
            Resource resource = new Resource();
            ResourceBody res_body = resource.setResourceBody(new ResourceBody()).getResourceBody();
            res_body.setStorageType("2");
            DataSourcePlugin dp = null;
            List<ColInfo> cols=new ArrayList<>();
            // A null originType is treated like "0", the data-source path. For "1" or any other
            // value, dp stays null and cols stays empty, and both are still passed to setResByCol.
            if(originType == null || originType.equals("0")){
                dp = DataSourcePluginEnum.getPluginInstance(dataSourceService.getDataSource(originId));
                ResourceData res_data = dp.convertToResData(originId, table);
                resource.setResourceData(res_data);
                // Tables whose objType is "sql" call showColsInfo with true; all others call it
                // with false.
                if(table.getObjType()!=null && table.getObjType().equals("sql")){
                    cols= dp.showColsInfo(table.getTableName(), true);
                }else {
                    cols= dp.showColsInfo(table.getTableName(), false);
                }
            }else if (originType.equals("1")) {
            }
            ResourceService.setResByCol(dp,resource,cols);
            resource.setResourceDispatcher(new ResourceDispatcher());
            return resource;
        } catch (Exception sjErr) {
            log.error("初始化资源失败", sjErr);
            throw new OdinServiceException(sjErr);
        }
    }

}
