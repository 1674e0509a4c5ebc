/*
 * Renders lists of Website items as clickable square tiles that wrap across rows. One layout shows
 * each site as a 120 dp tile with its icon and a name strip; the other shows a 60 dp tile with the
 * icon only. Both center a FlowRow in a full-width Box and pass every tap back to the caller's
 * onClick along with the tapped Website. Icons load asynchronously with Coil from website.icon and
 * crossfade in once ready.
 */
package com.v3000.app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment
import com.google.accompanist.flowlayout.SizeMode
import com.v3000.app.model.Website

/**
 * Lays out one TopWebsiteCard per website in wrapping rows; an empty list yields an empty FlowRow.
 */
@ExperimentalMaterial3Api
@Composable
fun WebsitesCardsGrid(
    websites: List<Website>,
    onClick: ((Website) -> Unit) = {}
) {
    // The FlowRow wraps to its content width (SizeMode.Wrap), so this full-width Box lets it be
    // centered as a block while items inside, including the last partial line, stay start-aligned.
    Box(modifier = Modifier.fillMaxWidth()) {
        FlowRow(
            Modifier
                .padding(8.dp)
                .align(Alignment.Center),
            mainAxisSize = SizeMode.Wrap,
            mainAxisAlignment = MainAxisAlignment.Start,
            mainAxisSpacing = 8.dp,
            crossAxisSpacing = 4.dp,
            lastLineMainAxisAlignment = MainAxisAlignment.Start
        ) {
            // Each website gets a fixed 120x120 dp slot; TopWebsiteCard pads 8 dp inside it, so
            // the visible card is 104 dp square.
            for (website in websites) {
                TopWebsiteCard(
                    Modifier
                        .height(120.dp)
                        .width(120.dp),
                    website, onClick
                )
            }
        }
    }
}

/**
 * Uses the same wrapping arrangement as WebsitesCardsGrid, but builds smaller icon-only cards
 * inline instead of using TopWebsiteCard.
 */
@ExperimentalMaterial3Api
@Composable
fun TopWebsitesIcons(
    websites: List<Website>,
    onClick: ((Website) -> Unit) = {}
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        FlowRow(
            Modifier
                .padding(8.dp)
                .align(Alignment.Center),
            mainAxisSize = SizeMode.Wrap,
            mainAxisAlignment = MainAxisAlignment.Start,
            mainAxisSpacing = 8.dp,
            crossAxisSpacing = 4.dp,
            lastLineMainAxisAlignment = MainAxisAlignment.Start
        ) {
            for (website in websites) {
                // The 60 dp slot minus 8 dp of padding on each side leaves a 44 dp card; the
                // image's own 8 dp padding leaves a 28 dp icon, and aspectRatio keeps it square.
                Card(
                    onClick = {
                        onClick(website)
                    },
                    modifier = Modifier
                        .height(60.dp)
                        .width(60.dp)
                        .padding(8.dp)
                        .aspectRatio(1.0F)
                ) {
                    // No visible text names the site here, so website.name as contentDescription
                    // is the only label screen readers get.
                    AsyncImage(
                        model = ImageRequest.Builder(
                            LocalContext.current
                        )
                            .data(website.icon)
                            .crossfade(true)
                            .build(),
                        contentDescription = website.name,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp)
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier sets the outer size; the card then adds 8 dp padding and forces a square
 * shape inside it.
 */
@ExperimentalMaterial3Api
@Composable
fun TopWebsiteCard(
    modifier: Modifier = Modifier,
    website: Website,
    onClick: ((Website) -> Unit) = {}
) {
    Card(
        onClick = {
            onClick(website)
        },
        modifier = modifier
            .padding(8.dp)
            .aspectRatio(1.0F)
    ) {
        // The Box stacks its children, so the Column below is drawn over the image.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            AsyncImage(
                model = ImageRequest.Builder(
                    LocalContext.current
                )
                    .data(website.icon)
                    .crossfade(true)
                    .build(),
                contentDescription = website.name,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
            )
            // Arrangement.Bottom pushes the label strip to the bottom edge of the card, over the
            // icon.
            Column(
                Modifier.fillMaxSize(),
                Arrangement.Bottom,
                Alignment.CenterHorizontally
            ) {
                // The 40 dp half-transparent black strip keeps the white text readable over any
                // icon colors.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .background(Color.Black.copy(alpha = 0.5f))
                ) {
                    // maxLines = 1 keeps long names on one line so they fit the fixed 40 dp strip.
                    Text(
                        text = website.name,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(8.dp),
                        color = Color.White,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}
