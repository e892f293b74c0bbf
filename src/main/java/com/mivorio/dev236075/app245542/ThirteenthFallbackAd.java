/*
 * No members of its own; it is FallbackAd under another final type.
 */
package com.mivorio.dev236075.app245542;

final class ThirteenthFallbackAd extends FallbackAd {
}
