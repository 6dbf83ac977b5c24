/*
 * Links an image entry's id, such as a CSS class name, to its encoded image data.
 */
package com.amplitude.sessionreplay.transform

internal class ImageContent(val id: String, val image: ImageEncoder.EncodedImageData)
