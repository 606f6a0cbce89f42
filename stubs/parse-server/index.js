// Stand-in for the app's own Parse backend (that backend is not in the project): parse-server 8 on the
// local PostgreSQL/PostGIS, serving the Parse REST API the app's Parse Android SDK 1.13.1 talks to, with
// the app's cloud functions (cloud/main.js), a mail folder instead of an e-mail service
// (mail-adapter.js) and accepting stand-ins for the Facebook and Twitter sign-in services
// (auth-adapters.js). Started by start.sh; settings can be overridden through the environment.
'use strict';

const fs = require('fs');
const path = require('path');

const env = process.env;
const HOST = env.PARSE_HOST || '127.0.0.1';
const PORT = Number(env.PARSE_PORT || 1337);
const MOUNT = '/parse';
const APP_ID = env.PARSE_APP_ID || 'drunkmode';
const PUBLIC_URL = `http://localhost:${PORT}`;
const SERVER_URL = `${PUBLIC_URL}${MOUNT}`;
const DATA_DIR = path.resolve(env.DRUNKMODE_DATA_DIR || path.join(__dirname, 'data'));
const MAIL_DIR = path.resolve(env.DRUNKMODE_MAIL_DIR || path.join(DATA_DIR, 'mail'));
const DATABASE_URI = env.DATABASE_URI ||
  `postgres://drunkmode:drunkmode@127.0.0.1:${env.DRUNKMODE_PG_PORT || 5433}/drunkmode`;

const LOGS_DIR = path.join(DATA_DIR, 'logs');

for (const dir of [DATA_DIR, MAIL_DIR, LOGS_DIR]) {
  fs.mkdirSync(dir, { recursive: true });
}
// Set before parse-server is loaded: its logger opens its folder when the module loads, and the files
// adapter keeps uploaded files (profile pictures) under ./files of the working directory.
process.env.PARSE_SERVER_LOGS_FOLDER = LOGS_DIR;
process.chdir(DATA_DIR);

const express = require('express');
// package.json pins router 2.2.0 (the router express 5 uses): parse-server 8 routes the cloud code's
// own requests (directAccess) with router's Layer and reads layer.params, which router 2.3 no longer sets.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const authAdapters = require(path.join(__dirname, 'auth-adapters'));

const config = {
  appId: APP_ID,
  clientKey: env.PARSE_CLIENT_KEY || 'drunkmode-client-key',
  masterKey: env.PARSE_MASTER_KEY || 'drunkmode-master-key',
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  appName: APP_ID,
  databaseURI: DATABASE_URI,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  logsFolder: LOGS_DIR,
  // The app creates its own classes (e.g. the user profile class, installations) from the client.
  allowClientClassCreation: true,
  // The app finds other users from the client (by username, by phone number): users must stay
  // publicly readable, as on the hosted Parse the app was written for.
  enforcePrivateUsers: false,
  // Sign-up with an e-mail writes a verification mail; logging in does not wait for it.
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  // An unknown address must fail (the app shows the error for EMAIL_NOT_FOUND, see below).
  passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  emailAdapter: {
    module: path.join(__dirname, 'mail-adapter.js'),
    options: { folder: MAIL_DIR },
  },
  auth: authAdapters,
  // The sign-in stand-ins check auth data themselves (validateAuthData), as insecure adapters do.
  enableInsecureAuthAdapters: true,
  // Cloud function parameters that are Parse objects arrive as Parse.Object instances.
  encodeParseObjectInCloudFunction: true,
  databaseOptions: { allowPublicExplain: false },
  // Password reset and e-mail verification links open parse-server's legacy pages: the published
  // package lacks the files of the newer pages router, so pages.enableRouter stays off.
};

const app = express();

// The hosted Parse the SDK was written for answered a reset request for an unknown e-mail with
// EMAIL_NOT_FOUND (205); parse-server 8 answers OBJECT_NOT_FOUND (101). The app only reports 205.
app.post(`${MOUNT}/requestPasswordReset`, (req, res, next) => {
  const sendJson = res.json.bind(res);
  res.json = (body) => {
    if (body && body.code === 101) {
      res.status(400);
      return sendJson({ code: 205, error: body.error || 'No user found with that email.' });
    }
    return sendJson(body);
  };
  next();
});

// App Links page for the Facebook app invite (ParseConfig key facebookAppLinkUrl points here).
app.get('/applink', (req, res) => {
  res.type('html').send(
    '<!DOCTYPE html><html><head>' +
    '<meta property="al:android:package" content="com.zenmeno.drunkmodenew">' +
    `<meta property="al:android:url" content="${PUBLIC_URL}/applink">` +
    '<meta property="al:web:should_fallback" content="false">' +
    '</head><body>Open this link on an Android phone with the app installed.</body></html>');
});

async function main() {
  const server = new ParseServer(config);
  await server.start();
  app.use(MOUNT, server.app);
  const httpServer = app.listen(PORT, HOST, () => {
    console.log(`parse-server stand-in: ${SERVER_URL} (listening on ${HOST}:${PORT}), app id ${APP_ID}, ` +
      `database ${DATABASE_URI.replace(/:[^:@/]*@/, ':***@')}, mail folder ${MAIL_DIR}`);
  });
  const stop = async () => {
    httpServer.close();
    try {
      await server.handleShutdown();
    } finally {
      process.exit(0);
    }
  };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}

main().catch((error) => {
  console.error('parse-server stand-in failed to start:', error);
  process.exit(1);
});
