/*
 * Declares table-metadata queries for a code generator in two parallel sets with matching
 * signatures. The second set's methods carry the psql prefix. List and total take the same
 * argument map.
 */
package com.github.welteza.security.generator.mapper;

import java.util.List;
import java.util.Map;

public interface GeneratorMapper { //代码生成所需的表信息查询

	List<Map<String, Object>> queryList(Map<String, Object> args);
	
	int queryTotal(Map<String, Object> args);

	Map<String, String> queryTable(String tablename);

	List<Map<String, String>> queryColumns(String tablename);

	List<Map<String, Object>> psqlQueryList(Map<String, Object> args);

	int psqlQueryTotal(Map<String, Object> args);

	Map<String, String> psqlQueryTable(String tablename);

	List<Map<String, String>> psqlQueryColumns(String tablename);
}
