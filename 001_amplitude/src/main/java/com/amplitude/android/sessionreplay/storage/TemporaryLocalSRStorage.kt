/*
 * Buffers session replay events as JSON text in memory and, on debuggable builds only, writes one
 * HTML page per session that embeds every event buffered so far for playback with the rrweb
 * player. writeToFile serializes its events through writeEvent, takes a snapshot of the buffer,
 * then hands page building and the file write to the storage IO dispatcher. cleanupFolder deletes
 * the files in that same private directory on the same dispatcher. The buffer is never cleared, so
 * each page also holds events from earlier calls, including other sessions.
 */
package com.amplitude.android.sessionreplay.storage

import android.content.Context
import android.content.pm.ApplicationInfo
import com.amplitude.android.internal.SessionReplayDispatchers
import com.amplitude.android.internal.SessionReplayLogger
import com.google.gson.Gson
import java.io.FileOutputStream

internal class TemporaryLocalSRStorage(
    val context: Context,
    val logger: SessionReplayLogger,
    private val sessionReplayDispatchers: SessionReplayDispatchers,
) {
    // to test on debug only
    private val inMemoryEvents: StringBuilder = StringBuilder()
    private val gson: Gson = Gson()

    /**
     * Returns once the work is dispatched; deletion happens later on the storage IO dispatcher,
     * and any exception there is logged at debug level rather than thrown.
     */
    fun cleanupFolder() {
        sessionReplayDispatchers.dispatchStorageIO {
            try {
                val dir = context.getDir("session-storage", Context.MODE_PRIVATE)
                // listFiles returns null when the directory can't be read, and then nothing is
                // deleted; File.delete fails quietly on a non-empty subdirectory.
                dir.listFiles()?.forEach { it.delete() }
            } catch (e: Exception) {
                logger.debug("Error when cleaning up storage. Error: ${e.message}")
            }
        }
    }

    /**
     * Each event is followed by a comma, so two events give {..},{..}, which is placed inside the
     * [ ] of the page's script, where JavaScript accepts the trailing comma.
     */
    fun writeEvent(event: Any) {
        inMemoryEvents.append("${gson.toJson(event)},")
    }

    fun writeToFile(
        events: List<Any>,
        sessionId: Number,
    ) {
        try {
            // Returns before anything is buffered, so release builds keep no events in memory.
            if (!isDebuggable()) return

            events.forEach { writeEvent(it) }
            // The page is built from a copy, so a later write can append while it is read.
            val eventsSoFar = inMemoryEvents.toString()

            sessionReplayDispatchers.dispatchStorageIO {
                // use rrweb to test replays
                val payload =
                    """
                    <!DOCTYPE html>
                    <html lang="en">
                    <head>
                    <meta charset="UTF-8" />
                    <meta name="viewport" content="width=device-width, initial-scale=1.0" />
                    <meta http-equiv="X-UA-Compatible" content="ie=edge" />
                    <title>RRWEB iOS DEMO</title>
                    <link rel="stylesheet" href="https://cdn.jsdelivr.net/npm/rrweb@latest/dist/rrweb.min.css" />
                    <script src="https://cdn.jsdelivr.net/npm/rrweb-player@latest/dist/index.js"></script>
                    </head>
                    <body>
                    <script src="https://cdn.jsdelivr.net/npm/rrweb@latest/dist/rrweb.min.js"></script>
                    <script>
                        const events = [$eventsSoFar];
                        const replayer = new rrwebPlayer({
                            target: document.body,
                            props: {
                                events,
                          }
                        });
                          replayer.play();
                    </script>
                    </body>
                    </html>
                    """.trimIndent()
                // Append mode is off, so each call replaces the session's page; for example,
                // sessionId 42 rewrites 42.html with the whole buffer.
                context.getDir("session-storage", Context.MODE_PRIVATE).absolutePath.let { path ->
                    FileOutputStream("$path/$sessionId.html", false).bufferedWriter().use { writer ->
                        writer.write(payload.toCharArray())
                    }
                }
            }
        } catch (e: Exception) {
            logger.debug("Error when save events into storage. Error: ${e.message}")
        }
    }

    private fun isDebuggable(): Boolean {
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
