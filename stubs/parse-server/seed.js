// Start-up data of the stand-in for the app's own Parse backend (that backend is not in the project).
// Run by start.sh once parse-server answers. Through the REST API with the master key it sets the
// ParseConfig keys the app reads and adds the DialogParameters rows the app asks for and the college
// areas the leaderboard ranks, each only when it is missing, so values changed later (by tests or by
// hand) are kept.
'use strict';

const env = process.env;
const SERVER_URL = env.PARSE_SERVER_URL || `http://localhost:${env.PARSE_PORT || 1337}/parse`;
const HEADERS = {
  'X-Parse-Application-Id': env.PARSE_APP_ID || 'drunkmode',
  'X-Parse-Master-Key': env.PARSE_MASTER_KEY || 'drunkmode-master-key',
  'Content-Type': 'application/json',
};

const CONFIG_DEFAULTS = {
  // Push-event functions CloudCallIntentService may call (all four are in cloud/main.js).
  cloudCallsAllowed: ['onReceiveAndroid', 'onPushReceiveAndroid', 'onPushDismissAndroid', 'onPushOpenAndroid'],
  // API levels on which the launcher starts the Segments and Placed SDKs. Empty: the app has no
  // app ids for them (its calls pass placeholders), so they stay off.
  apptientSDKLevels: [],
  placedSDKApiLevels: [],
  // App Links page for the Facebook app invite, served by index.js.
  facebookAppLinkUrl: SERVER_URL.replace(/\/parse$/, '') + '/applink',
};

// requestCodeInt: MapsActivity records the answers of 42 (doesUserLikeApp) and 55 (willUserRateApp);
// ManageFriendsActivity handles 100. In messages "--" starts a paragraph and " - " a bullet.
const DIALOGS = [
  {
    dialogName: 'doesUserLikeApp',
    title: 'Enjoying the app?',
    message: 'Do you like using the app so far?',
    positiveButtonText: 'Yes!',
    negativeButtonText: 'Not really',
    neutralButtonText: 'Ask me later',
    requestCodeInt: 42,
  },
  {
    dialogName: 'willUserRateApp',
    title: 'Rate the app',
    message: 'Would you rate the app in the Play Store? It takes less than a minute.',
    positiveButtonText: 'Rate now',
    negativeButtonText: 'No, thanks',
    neutralButtonText: 'Later',
    requestCodeInt: 55,
  },
  {
    dialogName: 'newUserDialogManageFriends',
    title: 'Add your drinking buddies',
    message: 'Trusted friends see each other on the map.' +
      '--To get started - send requests to friends from your contacts - accept the requests waiting for you' +
      '--You can change your friends at any time.',
    positiveButtonText: 'Got it',
    negativeButtonText: 'Close',
    requestCodeInt: 100,
  },
];

// College areas for getLeaderboardList (placeholder names and places); it counts their users itself.
const COLLEGES = [
  { placeName: 'North Campus College', latitude: 40.8075, longitude: -73.9626, radiusMiles: 1 },
  { placeName: 'Lakeside University', latitude: 41.7886, longitude: -87.5987, radiusMiles: 1 },
  { placeName: 'Bay State College', latitude: 42.3601, longitude: -71.0942, radiusMiles: 1 },
];

async function call(method, path, body) {
  const response = await fetch(SERVER_URL + path, {
    method,
    headers: HEADERS,
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const json = await response.json();
  if (!response.ok) {
    throw new Error(`${method} ${path}: ${response.status} ${JSON.stringify(json)}`);
  }
  return json;
}

async function seedConfig() {
  const current = (await call('GET', '/config')).params || {};
  const missing = {};
  for (const [key, value] of Object.entries(CONFIG_DEFAULTS)) {
    if (!(key in current)) {
      missing[key] = value;
    }
  }
  if (Object.keys(missing).length > 0) {
    await call('PUT', '/config', { params: missing });
  }
  return Object.keys(missing);
}

// Adds the row, readable by everyone, when no row of the class matches where; true when added.
async function addIfMissing(className, where, row) {
  const query = encodeURIComponent(JSON.stringify(where));
  const found = await call('GET', `/classes/${className}?where=${query}&limit=1`);
  if (found.results.length > 0) {
    return false;
  }
  await call('POST', `/classes/${className}`, { ...row, ACL: { '*': { read: true } } });
  return true;
}

async function seedDialogs() {
  const added = [];
  for (const dialog of DIALOGS) {
    if (await addIfMissing('DialogParameters', { dialogName: dialog.dialogName }, dialog)) {
      added.push(dialog.dialogName);
    }
  }
  return added;
}

async function seedColleges() {
  // getLeaderboardList counts users by these fields; a new database has them only once a user
  // reported a location.
  const userFields = (await call('GET', '/schemas/_User')).fields;
  const fields = {};
  if (!userFields.currentLocation) {
    fields.currentLocation = { type: 'GeoPoint' };
  }
  if (!userFields.currentTimestamp) {
    fields.currentTimestamp = { type: 'Date' };
  }
  if (Object.keys(fields).length > 0) {
    await call('PUT', '/schemas/_User', { className: '_User', fields });
  }
  const added = [];
  for (const { placeName, latitude, longitude, radiusMiles } of COLLEGES) {
    const where = { placeType: 'college', placeName };
    if (await addIfMissing('GeoFencedAreas', where,
      { ...where, location: { __type: 'GeoPoint', latitude, longitude }, radiusMiles })) {
      added.push(placeName);
    }
  }
  return added;
}

(async () => {
  const config = await seedConfig();
  const dialogs = await seedDialogs();
  const colleges = await seedColleges();
  console.log(`config keys set: ${config.length ? config.join(', ') : 'none missing'}; ` +
    `dialogs added: ${dialogs.length ? dialogs.join(', ') : 'none missing'}; ` +
    `college areas added: ${colleges.length ? colleges.join(', ') : 'none missing'}`);
})().catch((error) => {
  console.error(`seeding failed: ${error.message}`);
  process.exit(1);
});
