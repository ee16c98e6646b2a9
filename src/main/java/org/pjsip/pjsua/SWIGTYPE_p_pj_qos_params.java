/*
 * Opaque handle that carries a native address as a long; only package or subclass code can create
 * one or read the address back.
 */
package org.pjsip.pjsua;

@SuppressWarnings("unused")
public class SWIGTYPE_p_pj_qos_params {
  private long swigCPtr;

  @SuppressWarnings("unused")
  protected SWIGTYPE_p_pj_qos_params(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  @SuppressWarnings("unused")
  protected SWIGTYPE_p_pj_qos_params() {
    swigCPtr = 0;
  }

  @SuppressWarnings("unused")
  protected static long getCPtr(SWIGTYPE_p_pj_qos_params obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
