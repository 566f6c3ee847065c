/*
 * Marker interface that adds no members to InitializationParameters.
 */
package com.almevia.msp.api

import com.almevia.msp.adapter.InitializationParameters

interface MSPInitializationParameters : InitializationParameters
