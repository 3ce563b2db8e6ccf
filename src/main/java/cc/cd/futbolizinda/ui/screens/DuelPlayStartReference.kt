package cc.cd.futbolizinda.ui.screens

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wraps a DuelPlayViewModel receiver as a zero-argument function that calls start(). Any other
 * receiver type fails the cast when invoked.
 */
private class DuelPlayStartReference(p0: Any?) : FunctionReferenceImpl(0, p0, cc.cd.futbolizinda.ui.screens.DuelPlayViewModel::class.java, "start", "start()V", 0), kotlin.jvm.functions.Function0<kotlin.Unit> {
  public override fun invoke() {
    (receiver as cc.cd.futbolizinda.ui.screens.DuelPlayViewModel).start()
  }
}
