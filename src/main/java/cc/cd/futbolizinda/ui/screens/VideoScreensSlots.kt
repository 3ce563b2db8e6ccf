/*
 * Supplies fixed composable content for the video screens: white toolbar icons, large arrow icons,
 * green icon-and-label rows, a section heading, a bottom spacer and a small white label. Each
 * block is a stateless val built once when the object loads, so every caller receives the same
 * lambda instance. The receiver type decides where a block can run: plain lambdas anywhere,
 * RowScope ones only inside row content, and LazyItemScope ones only as lazy-list items.
 */
package cc.cd.futbolizinda.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cc.cd.futbolizinda.ui.theme.PrimaryGreen
import cc.cd.futbolizinda.ui.theme.TextDark

object VideoScreensSlots {

/**
 * White back arrow that carries a content description, so accessibility services can announce it.
 */
internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Бозгашт", 
tint = Color.White) }

internal val moreIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Амалҳо", tint = Color.White) }

/**
 * Padding is applied before size, so each arrow takes 20 + 48 + 20 = 88 dp of row width while the
 * drawn icon stays 48 dp. The null description hides it from accessibility services.
 */
internal val largeBackArrow: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier 
= Modifier.padding(horizontal = 20.dp).size(48.dp), tint = Color.White)}

internal val largeForwardArrow: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, 
modifier = Modifier.padding(horizontal = 20.dp).size(48.dp), tint = Color.White)}

/**
 * The 16 dp icon, the 6 dp spacer and the label all use PrimaryGreen, so they read as one unit.
 */
internal val youTubeLinkLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.OpenInNew, contentDescription = null, modifier = 
Modifier.size(16.dp), tint = PrimaryGreen)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Дар YouTube", color = PrimaryGreen)
        }

internal val shareLinkLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = 
Modifier.size(16.dp), tint = PrimaryGreen)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Мубодила", color = PrimaryGreen)
        }

/**
 * Padding is set only on start, top and bottom, so the heading's end edge follows the item width.
 */
internal val relatedVideosHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Text(
                "Видеоҳои дигар",
                fontWeight = FontWeight.ExtraBold,
                fontSize = 15.sp,
                color = TextDark,
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp))
        }

/**
 * Adds 24 dp of empty space as its own lazy item.
 */
internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))}

/**
 * Text only, in white at 13 sp.
 */
internal val openInYouTubeLabel: @Composable RowScope.() -> Unit = {
        Text("Дар YouTube кушодан", color = Color.White, fontSize = 13.sp)}
}
