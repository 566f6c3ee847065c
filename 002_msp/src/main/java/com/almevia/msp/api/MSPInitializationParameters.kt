/*
 * Marker interface: SDK init parameters are exactly the adapter layer's InitializationParameters
 * contract.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.InitializationParameters

interface MSPInitializationParameters : InitializationParameters
