// Stand-in for the cloud SDK's response base class.
package com.aliyuncs;

public abstract class AcsResponse {
}
