// Stand-in for the RPC framework's logger type (the project names it only as a return type).
package com.alibaba.dubbo.common.logger;

public interface Logger {
}
