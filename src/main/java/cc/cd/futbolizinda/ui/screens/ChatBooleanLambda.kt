package cc.cd.futbolizinda.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/**
 * Forwards the boolean, with every captured state holder, to handleChatBoolean; argument order
 * must match that function's parameters.
 */
class ChatBooleanLambda(
    private val action: (Any?) -> Unit,
    private val context: Context,
    private val first: MutableState<*>,
    private val startTime: MutableLongState,
    private val count: MutableIntState,
    private val second: MutableState<*>,
) : (Boolean) -> Any? {
    override fun invoke(value: Boolean): Any? {
        return handleChatBoolean(action, context, first, startTime, count, second, value)
    }
}
