var CONTEXT_PATH = "${appContextPath}";
