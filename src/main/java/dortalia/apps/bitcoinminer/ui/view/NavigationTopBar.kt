/*
 * Draws a two-tab top bar that switches between the mining and withdrawal screens. The caller's
 * MutableState holds the selected route, so the tab images, the label colours and the navigation
 * all read from it. A click writes the new route into that state and then calls navigate. The
 * withdrawal tab first checks the view model's canAccessWithdrawal flag and, when it is false,
 * shows a toast with the remaining sum.
 */
package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.R
import dortalia.apps.bitcoinminer.data.model.Screen
import dortalia.apps.bitcoinminer.ui.theme.GradientBG1
import dortalia.apps.bitcoinminer.ui.theme.LightBG
import dortalia.apps.bitcoinminer.ui.theme.textVeryLight
import dortalia.apps.bitcoinminer.viewmodel.MainViewModel
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun NavigationTopBar(selected: MutableState<String>, navController: NavController, viewModel: MainViewModel) {
    // Observing the LiveData makes the bar recompose when withdrawal access changes; before the
    // first emission the observed value is null.
    val canAccessWithdrawal by viewModel.canAccessWithdrawal.observeAsState()
    Box(modifier = Modifier
        .fillMaxWidth()
        .background(GradientBG1, shape = RoundedCornerShape(16.dp)), contentAlignment = Alignment.TopStart)
    {
        // SpaceBetween pushes the two tab images to opposite edges, and the outer Box stacks the
        // two label Boxes after it on top of them.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The picked image appears only when the selected route matches this tab; an
            // unselected tab of either kind shows the same plain image.
            Image(painter = painterResource(id = if (selected.value == Screen.mainScreen.route) R.drawable.left_picked else R.drawable.image_plug), contentDescription = "", modifier = Modifier.clickable {
                // Clicking the already active tab does nothing, so the same destination is not
                // navigated to again.
                if (selected.value != Screen.mainScreen.route) {
                    selected.value = Screen.mainScreen.route
                    navController.navigate(Screen.mainScreen.route)
                }
            }, contentScale = ContentScale.FillHeight)
            Image(painter = painterResource(id = if (selected.value == Screen.withdrawalScreen.route) R.drawable.right_picked else R.drawable.image_plug), contentDescription = "", modifier = Modifier.clickable {
                if (canAccessWithdrawal!!) {
                    if (selected.value != Screen.withdrawalScreen.route) {
                        selected.value = Screen.withdrawalScreen.route
                        navController.navigate(Screen.withdrawalScreen.route)
                    }
                } else {
                    // The message is the fixed prefix plus the view model's restSum as formatted
                    // by getBalanceText.
                    viewModel.showToast("Left before withdrawal: " + getBalanceText(viewModel.restSum))
                }
            }, contentScale = ContentScale.FillHeight)

        }
        // Start padding moves the label in from the left edge, toward the left tab area.
        Box(modifier = Modifier
            .padding(start = 48.dp)
            .align(Alignment.CenterStart)) {
            Text(text = "Mining", modifier = Modifier.align(Alignment.Center), color = if (selected.value == Screen.mainScreen.route) LightBG else textVeryLight, fontSize = 20.sp)
        }
        Box(modifier = Modifier
            .padding(end = 32.dp)
            .align(Alignment.CenterEnd)) {
            // This test is the negation of the mining test, so any route other than mainScreen
            // lights this label, even one that is neither tab.
            Text(text = "Withdrawal", modifier = Modifier.align(Alignment.Center), color = if (selected.value != Screen.mainScreen.route) LightBG else textVeryLight, fontSize = 20.sp)
        }
    }
}
