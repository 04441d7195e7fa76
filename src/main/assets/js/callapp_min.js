/* Injected by MyWebChromeClient when a page has loaded; app_init() is called right after. */
function app_init() {
    window.appInitialized = true;
}

/* Reads a blob: address as a data: URL and hands it to the app (JsBridge.getBase64FromBlobData). */
function app_send(blobUrl) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', blobUrl, true);
    xhr.responseType = 'blob';
    xhr.onload = function () {
        if (xhr.status === 200) {
            var reader = new FileReader();
            reader.onloadend = function () {
                window.android.getBase64FromBlobData(reader.result);
            };
            reader.readAsDataURL(xhr.response);
        }
    };
    xhr.send();
}
