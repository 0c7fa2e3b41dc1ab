/*
 * Wraps a floating-ad server response and turns its nullable fields into non-null values, with
 * empty strings for missing text and booleans from 1/0 integer flags.
 */
package money.com.piggybank.model

import money.com.piggybank.model.response.HomeFloatingAdResponse

data class FloatingAdItem(
    val response: HomeFloatingAdResponse,
) {
    val title = response.webTitle ?: ""
    val url = response.webUrl ?: ""
    val defaultImgUrl = response.defaultImgUrl.orEmpty()
    /**
     * A missing disappear time becomes -1, so this yields -1000. The double is truncated to whole
     * seconds before scaling, so 2.7 gives 2000.
     */
    val disappearTimeMillis = (response.disappearTime ?: -1.0).toInt() * 1000
    var androidOnly = (response.android ?: 0) == 1
    val needLogin = (response.isNeedLogin ?: 0) == 1
    val hideAfterClick = (response.isHideAfterClick ?: 0) == 1

    val isUrlEmpty get() = url.isEmpty()
}
