/*
 * Picks the onboarding step's body from the step number: welcome, name, gender, age, and interests
 * for any other value. Each step writes its input into the shared state holders and moves forward
 * by setting stepState to the next number. Interest picks are stored as a comma-joined string in
 * pickedCsvState, while picked is the current set passed in with it.
 */
package com.telberen.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class OnboardingScreenStepContent(
    private val stepState: MutableIntState,
    private val nameState: MutableState<String>,
    private val genderState: MutableState<String>,
    private val ageState: MutableIntState,
    private val picked: Set<String>,
    private val vm: MainViewModel,
    private val pickedCsvState: MutableState<String>,
    private val showLoginState: MutableState<Boolean>,
    private val uiState: State<UiState>,
    private val finishingState: MutableState<Boolean>,
) : (@Composable (AnimatedContentScope, Int) -> Unit) {
    @Composable
    override fun invoke(p1: AnimatedContentScope, s: Int) {
        // The branch uses s, the value handed in, not stepState. Any value other than 0 to 3 shows
        // InterestsStep. A toggle rebuilds the string from picked: with picked {a,b}, tapping b
        // stores "a" and tapping c stores "a,b,c".
        when (s) {
            0 -> WelcomeStep(
                onNext = { stepState.intValue = 1 },
                onLogin = { showLoginState.value = true },
            )

            1 -> NameStep(
                name = nameState.value,
                onName = { nameState.value = it.take(40) },
                onNext = { stepState.intValue = 2 },
            )

            2 -> GenderStep(
                gender = genderState.value,
                onGender = { genderState.value = it },
                onNext = { stepState.intValue = 3 },
            )

            3 -> AgeStep(
                age = ageState.intValue,
                onAge = { ageState.intValue = it },
                onNext = { stepState.intValue = 4 },
            )

            else -> InterestsStep(
                categories = uiState.value.categories,
                loading = uiState.value.loading,
                error = uiState.value.error != null,
                picked = picked,
                onRetry = { vm.load() },
                onToggle = { slug ->
                    pickedCsvState.value =
                        (if (slug in picked) picked - slug else picked + slug).joinToString(",")
                },
                onFinish = { finishingState.value = true },
            )
        }
    }
}
