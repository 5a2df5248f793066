package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.ViewGroup
import ru.valvoro.models.RollType

/**
 * Implementations of adShowConfirmation are handed a callback, and the user's choice is reported
 * back by calling it with true or false.
 */
interface AdSettings : HSSAdConfig {
    // Обеспечивает возможность передать в настройку кастомную вью
    // Может быть использовано для кастомизации вью тогла
    // или программной передачи плеера
    val inlineView: () -> ViewGroup

    // Обеспечивает возможность обратного вызова и передачи ошибки при неудаче линейной загрузки
    val adLoadingCallback: ((type: RollType, valvoroErrorCode: Int, message: String) -> Unit)?

    // вызывает диалоговое окно на подтверждение действия пользователя
    // для воспроизведения линейной рекламы
    var adShowConfirmation: ((onConfirmationResult: (confirmationResult: Boolean) -> Unit) -> Unit)?

    val forceHttps: Boolean
}
