package com.telberen.app.data

/** Play Billing ile bağlantı durumu. */
enum class BillingStatus { Connecting, Ready, Unavailable }
