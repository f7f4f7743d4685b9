/*
 * Holds the built-in DataX job JSON templates, keyed by source-to-target name, together with the
 * dotted paths DataXJobFactory uses to fill them in. The static block registers both templates
 * when the class loads. getJobJson then looks up the key built from the reader and writer template
 * names, parses that text and writes values at these paths. A key must match such a name pair
 * exactly; for example, a jdbc reader with a jdbc writer gives "jdbc2jdbc".
 */
package com.elrotec.extract.domain.datax;

import java.util.HashMap;
import java.util.Map;

public class DataXConstants {

    /**
     * Public and mutable. A lookup with an unknown key returns null, and getJobJson turns that
     * into an assertion failure.
     */
    public static Map<String, String> templates = new HashMap<>();

    /**
     * The reader name, SQL, URL and credentials start empty and are filled by initJdbcReader.
     * Writer fields preset here keep their value unless initJdbcWriter writes a non-null value
     * over them.
     */
    private final static String jdbc2jdbcTemplate = """
		{
		    "core": {
		        "transport": {
		            "channel": {
		                "speed": {
		                    "byte": 10485760,
		                    "batchSize": 2048
		                }
		            }
		        }
		    },
		    "job": {
		        "content": [
		            {
		                "reader": {
		                    "name": "",
		                    "parameter": {
		                        "connection": [
		                            {
		                                "querySql": [],
		                                "jdbcUrl": []
		                            }
		                        ],
		                        "username": "",
		                        "password": ""
		                    }
		                },
		                "writer": {
		                    "name": "clickhousewriter",
		                    "parameter": {
		                        "column": [],
		                        "writeMode": "insert",
		                        "connection": [
		                            {
		                                "jdbcUrl": "",
		                                "table": []
		                            }
		                        ],
		                        "username": "",
		                        "password": "",
		                        "preSql": [],
		                        "postSql": []
		                    }
		                }
		            }
		        ],
		        "setting": {
		            "speed": {
		                "channel": 3
		            },
		            "errorLimit": {
		                "record": 0
		            }
		        }
		    }
		}
""";

    /**
     * Has no core block. Its reader parameters are addressed by literal paths in initMinioReader
     * rather than by the constants below. Writer fields such as loadUrl and selectedDatabase have
     * no path in this class, so they keep the template value unless extra params set them.
     */
    private final static String minio2jdbcTemplate = """
{
  "job":{
    "setting":{
      "speed":{
        "channel":1
      },
      "errorLimit":{
        "record":0
      }
    },
    "content":[
      {
        "reader":{
          "name":"minioreader",
          "parameter":{
            "endpoint":"",
            "accessId":"",
            "accessKey":"",
            "bucket":"",
            "object":[

            ],
            "column":[

            ],
            "encoding":"UTF-8",
            "fieldDelimiter":",",
            "skipHeader":true
          }
        },
        "writer": {
          "name": "doriswriter",
          "parameter": {
            "column": [
              "*"
            ],
            "writeMode": "insert",
            "connection": [
              {
                "jdbcUrl": "",
                "table": [

                ],
                "selectedDatabase": ""
              }
            ],
            "username": "root",
            "password": "",
            "preSql": [],
            "postSql": [],
            "loadUrl": [
            ]
          }
        }
      }
    ]
  }
}
""";

    /**
     * These paths index the first content entry and the first connection, so only one
     * reader/writer pair and one connection per side are filled. The reader's jdbcUrl and querySql
     * are arrays, hence the [0] suffix.
     */
    public static final String READER_QUERY_SQL = "job.content[0].reader.parameter.connection[0].querySql[0]";
    public static final String READER_JDBC_URL = "job.content[0].reader.parameter.connection[0].jdbcUrl[0]";
    public static final String READER_NAME = "job.content[0].reader.name";
    public static final String READER_USER = "job.content[0].reader.parameter.username";
    public static final String READER_PWD = "job.content[0].reader.parameter.password";
    public static final String WRITER_NAME = "job.content[0].writer.name";
    public static final String WRITER_TABLE = "job.content[0].writer.parameter.connection[0].table[0]";
    public static final String WRITER_COLUMNS = "job.content[0].writer.parameter.column";
    public static final String WRITER_MODE = "job.content[0].writer.parameter.writeMode";
    public static final String WRITER_PRE_SQL = "job.content[0].writer.parameter.preSql";
    public static final String WRITER_POST_SQL = "job.content[0].writer.parameter.postSql";
    /**
     * No index here because in the templates the writer connection's jdbcUrl is a plain string,
     * unlike the reader's array.
     */
    public static final String WRITER_JDBC_URL = "job.content[0].writer.parameter.connection[0].jdbcUrl";
    public static final String WRITER_USER = "job.content[0].writer.parameter.username";
    public static final String WRITER_PWD = "job.content[0].writer.parameter.password";

    static {
        templates.put("jdbc2jdbc", jdbc2jdbcTemplate);
        templates.put("minio2jdbc", minio2jdbcTemplate);
    }

}
