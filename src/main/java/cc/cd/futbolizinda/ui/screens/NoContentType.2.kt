package cc.cd.futbolizinda.ui.screens

/** Default `contentType` for list items: every item maps to `null`. */
internal val NoContentType: (Any?) -> Any? = { _: Any? -> null }
