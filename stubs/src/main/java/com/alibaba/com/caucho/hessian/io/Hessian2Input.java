// Stand-in for the RPC framework's Hessian fork: hands on to the served com.caucho hessian package.
package com.alibaba.com.caucho.hessian.io;

import java.io.InputStream;

public class Hessian2Input extends AbstractHessianInput {

    public Hessian2Input(InputStream in) {
        super(new com.caucho.hessian.io.Hessian2Input(in));
    }
}
