// Stand-in for the RPC framework's Hessian fork: hands on to the served com.caucho hessian package.
package com.alibaba.com.caucho.hessian.io;

import java.io.OutputStream;

public class Hessian2Output extends com.caucho.hessian.io.Hessian2Output {

    public Hessian2Output(OutputStream out) {
        super(out);
    }
}
