package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wraps a DuelsViewModel receiver as a zero-argument function that calls load(). Any other
 * receiver type fails the cast when invoked.
 */
private class DuelsLoadReference(p0: Any?) : FunctionReferenceImpl(0, p0, cc.cd.futbolizinda.ui.screens.DuelsViewModel::class.java, "load", "load()V", 0), kotlin.jvm.functions.Function0<kotlin.Unit> {
  public override fun invoke() {
    (receiver as cc.cd.futbolizinda.ui.screens.DuelsViewModel).load()
  }
}
