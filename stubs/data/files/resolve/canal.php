{"url":"http://localhost:8089/files/streams/live.m3u8"}
