var AppConfig = ${appConfigJson};
