/*
 * Holds fixed contact numbers for phone and WhatsApp and the addresses of two web pages.
 */
package com.evvitra.client.utils

/**
 * Application constants
 */
object Constants {
    const val CONTACT_PHONE = "080000000001"
    const val CONTACT_WHATSAPP = "080000000002"
    const val WEB_GAMIFICATION = "https://gamification.example/mini-games/dummy"
    const val WEB_BONANZA = "https://www.winners.example/winners/"
}
