// 替身：af-v4 公共库的SQL映射，注册表为sql.json
package com.af.v4.system.common.resource.mapper;

import org.springframework.stereotype.Component;

/**
 * SQL映射
 */
@Component
public class SqlMapper extends AbstractResourceMapper<AbstractResourceMapper.CommonResource> {

    public SqlMapper() {
        super("SQL", "sql.json", CommonResource::new);
    }
}
