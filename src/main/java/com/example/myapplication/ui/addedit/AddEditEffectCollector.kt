/*
 * Turns each add/edit effect from a flow into a UI action: NavigateBack pops the navigation back
 * stack, and ShowToast shows its message as a short toast.
 */
package com.example.myapplication.ui.addedit

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

class AddEditEffectCollector(
    private val navController: NavController,
    private val context: Context
) : FlowCollector<AddEditEffect> {
    override suspend fun emit(effect: AddEditEffect) {
        when (effect) {
            is AddEditEffect.NavigateBack -> navController.popBackStack()
            is AddEditEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
        }
    }
}
