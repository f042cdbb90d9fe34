// Stand-in for the RPC framework's log level type (the project names it only as a type).
package com.alibaba.dubbo.common.logger;

public enum Level {
}
