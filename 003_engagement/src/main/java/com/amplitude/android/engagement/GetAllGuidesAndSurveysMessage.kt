/*
 * Fixed log text for a getAllGuidesAndSurveys request; its type, () -> String, is inferred.
 */
package com.amplitude.android.engagement

internal val GetAllGuidesAndSurveysMessage = { "AmplitudeEngagement.sdk#getAllGuidesAndSurveys()" }
