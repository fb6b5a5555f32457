// Stand-in for the GDT ad SDK's AdError (com.qq.e.comm.util): the type the ad listeners' onNoAD takes.
// The stand-ins in stubs/com/qq/e always deliver a placeholder, so none is ever made.
package com.qq.e.comm.util;

public class AdError {
}
