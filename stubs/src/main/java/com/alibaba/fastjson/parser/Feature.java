// Stand-in for the JSON library's parser options (com.alibaba.fastjson.parser.Feature); the code passes none.
package com.alibaba.fastjson.parser;

public enum Feature {
}
