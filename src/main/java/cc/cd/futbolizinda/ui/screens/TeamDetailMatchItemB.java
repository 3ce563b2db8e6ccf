package cc.cd.futbolizinda.ui.screens;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.Dp;

import cc.cd.futbolizinda.network.dto.Match;
import cc.cd.futbolizinda.ui.components.CommonKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Maç listesi öğesi: alt boşluklu bir Box içinde MatchRow çizer. */
public final class TeamDetailMatchItemB extends Lambda implements Function4 {
    final List items;
    final Function1 onMatchClick;

    public TeamDetailMatchItemB(List items, Function1 onMatchClick) {
        // Four arguments: item scope, index, composer and changed flags.
        super(4);
        this.items = items;
        this.onMatchClick = onMatchClick;
    }

    @Override
    public Object invoke(Object lazyItemScope, Object index, Object composer, Object changed) {
        // Unboxes the generic arguments. Index and flags must arrive as Numbers.
        invoke((LazyItemScope) lazyItemScope, ((Number) index).intValue(), (Composer) composer,
                ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope lazyItemScope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty = changed;
        // The caller gave no state for the scope (mask 6 is zero), so it is compared here: 4 means
        // changed, 2 means unchanged.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(lazyItemScope) ? 4 : 2) | changed;
        }
        // The same check for index under mask 48: 32 means changed, 16 means unchanged.
        if ((changed & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skips only when (dirty & 147) == 146, meaning scope and index unchanged, bit 128 set and
        // the low bit clear, and the composer allows skipping.
        if ((dirty & 147) != 146 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                        -632812321,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
            }
            // Throws if index is outside items. The cast assumes every element is a Match.
            Match match = (Match) items.get(index);
            composer.startReplaceGroup(1337099034);
            // Default mask 7 keeps start, top and end at their defaults, so only bottom gets 6 dp.
            Modifier modifier = PaddingKt.padding_qDBjuR0$default((Modifier) Modifier.Companion_2, 0.0F, 0.0F, 0.0F,
                    Dp.constructor_impl(6), 7, null);
            ComposerKt.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo");
            MeasurePolicy policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion_2.getTopStart(), false);
            ComposerKt.sourceInformationMarkerStart(composer, -1323940314,
                    "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh");
            int currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, modifier);
            Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
            ComposerKt.sourceInformationMarkerStart(composer, -692256719,
                    "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp");
            // Creating a node needs a real applier; without one, composition fails here.
            if (!(composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            // Inserting creates the Box node; otherwise the node already in this slot is reused.
            if (composer.getInserting()) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            Composer updater = Updater.constructor_impl(composer);
            Updater.set_impl_2(updater, policy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
            Updater.set_impl_2(updater, currentCompositionLocalMap,
                    ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash();
            // The key hash is applied only on insert or when it differs from the remembered value,
            // which avoids a redundant setter call.
            if (updater.getInserting()
                    || !Intrinsics.areEqual(updater.rememberedValue(), Integer.valueOf(currentCompositeKeyHash))) {
                updater.updateRememberedValue(currentCompositeKeyHash);
                updater.apply(currentCompositeKeyHash, setCompositeKeyHash);
            }
            Updater.set_impl_2(updater, materialized, ComposeUiNode.Companion_2.getSetModifier());
            ComposerKt.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo");
            BoxScope boxScope = (BoxScope) BoxScopeInstance.INSTANCE;
            composer.startReplaceGroup(1933480680);
            // Tıklama lambdası, onMatchClick veya maç değişmedikçe yeniden kullanılır.
            boolean changedInstance = composer.changed(onMatchClick) | composer.changed(match);
            Object remembered = composer.rememberedValue();
            // Empty means nothing is remembered here yet, as on the first composition.
            if (changedInstance || remembered == Composer.Companion_2.getEmpty()) {
                remembered = (Function0) new TeamDetailMatchClickB(onMatchClick, match);
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            composer.endReplaceGroup();
            // Flags 0 give MatchRow no change info. Default mask 4 marks the third argument, so
            // its null is replaced by the default.
            CommonKt.MatchRow(match, onClick, null, composer, 0, 4);
            // Markers close in reverse order of their starts. endNode must sit between them to
            // pair with startReusableNode.
            ComposerKt.sourceInformationMarkerEnd(composer);
            composer.endNode();
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerEnd(composer);
            // Closes the replace group opened after the match lookup.
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing relevant changed, so the previous output of this item stays.
            composer.skipToGroupEnd();
        }
    }
}
