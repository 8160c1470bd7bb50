/*
 * Maps an index from 0 to 3 to the main, sport, check-in or profile route, each time popping
 * entries above the poverty application form before navigating. The profile route is reached only
 * for logged-in users; others go through navigateToLogin with profile_main as its argument.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import androidx.navigation.NavController
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.UserManager

internal class NavigateAction(
    private val navController: NavController,
    private val context: Context,
    private val navigationManager: NavigationManager
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // Any other index matches no branch, so invoke(4) does nothing.
        when (index) {
            0 -> navController.navigate("main") {
                popUpTo("poverty_application_form") {
                    // With inclusive false the form itself stays on the stack, so Back from the
                    // new route returns to the form.
                    inclusive = false
                }
            }
            1 -> navController.navigate("sport_main") {
                popUpTo("poverty_application_form") {
                    inclusive = false
                }
            }
            2 -> navController.navigate("checkin_main") {
                popUpTo("poverty_application_form") {
                    inclusive = false
                }
            }
            3 -> {
                if (UserManager.isLoggedIn(context)) {
                    navController.navigate("profile_main") {
                        popUpTo("poverty_application_form") {
                            inclusive = false
                        }
                    }
                } else {
                    navigationManager.navigateToLogin("profile_main")
                }
            }
        }
    }
}
