/*
 * The same opaque-handle pattern: a native address held as a long, wrapped and read back through
 * getCPtr by package code.
 */
package org.pjsip.pjsua;

@SuppressWarnings("unused")
public class SWIGTYPE_p_pj_qos_type {
  private long swigCPtr;

  @SuppressWarnings("unused")
  protected SWIGTYPE_p_pj_qos_type(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  @SuppressWarnings("unused")
  protected SWIGTYPE_p_pj_qos_type() {
    swigCPtr = 0;
  }

  @SuppressWarnings("unused")
  protected static long getCPtr(SWIGTYPE_p_pj_qos_type obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
