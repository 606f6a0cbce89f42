// Cloud code of the stand-in for the app's own Parse backend (that backend is not in the project).
// Every cloud function the app calls, written from what its callers send and expect. Data model:
//   _User                  username, email, phoneNumber ("(555) 123-4567"), fbId, userProfile (pointer to
//                          the profile object: name, profilePicFile, gender, hometown, birthday,
//                          collegeString), currentLocation (GeoPoint), currentTimestamp (Date), ...
//   findMyDrunk_requests   one row per user: username (the receiver) + requests (usernames of the users
//                          whose friend request is pending); readable by that user only
//   findMyDrunk_accepted   one row per user: username + accepted (usernames trusted both ways); master only
//   DialogParameters       dialogName, title, message, positiveButtonText, negativeButtonText,
//                          neutralButtonText, requestCodeInt
//   GeoFencedAreas         placeType ("college"), placeName, currentUsers; location (GeoPoint) and
//                          radiusMiles give the area whose users are counted
//   SolveMediaUser         advertiser record per e-mail (updateAdvertiserIDForUser)
//   PushEvent              push events the app reports (onReceiveAndroid and the other push functions)
// Lists always change through atomic array operations (addUnique/remove), because the app fires
// several calls for the same user in parallel ("add all", "invite all").
'use strict';

const REQUESTS = 'findMyDrunk_requests';
const ACCEPTED = 'findMyDrunk_accepted';
const LIST_FIELD = { [REQUESTS]: 'requests', [ACCEPTED]: 'accepted' };
const MASTER = { useMasterKey: true };
const QUERY_LIMIT = 1000;
// A user counts as currently in an area when the last location reported is at most this old.
const ACTIVE_HOURS = 6;
const DEFAULT_RADIUS_MILES = 1;

// ---------------------------------------------------------------------------------------------
// helpers

function fail(message) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

function requireUser(request) {
  if (!request.user) {
    throw fail('A logged-in user is required.');
  }
  return request.user;
}

function requireString(params, key) {
  const value = params[key];
  if (typeof value !== 'string' || value.trim() === '') {
    throw fail(`Parameter ${key} is required.`);
  }
  return value.trim();
}

function stringList(value) {
  if (!Array.isArray(value)) {
    return [];
  }
  const seen = new Set();
  for (const item of value) {
    if (typeof item === 'string' && item.trim() !== '') {
      seen.add(item.trim());
    }
  }
  return Array.from(seen);
}

// Runs fn after every earlier call with the same key has finished (one server process), so that
// parallel calls for one user never create two rows for that user.
const locks = new Map();
function withLock(key, fn) {
  const previous = locks.get(key) || Promise.resolve();
  const run = previous.then(fn);
  const tail = run.catch(() => undefined);
  locks.set(key, tail);
  tail.then(() => {
    if (locks.get(key) === tail) {
      locks.delete(key);
    }
  });
  return run;
}

function findRow(className, username) {
  return new Parse.Query(className).equalTo('username', username).first(MASTER);
}

function rowACL(className, userId) {
  const acl = new Parse.ACL();
  if (className === REQUESTS && userId) {
    acl.setReadAccess(userId, true);
  }
  return acl;
}

// The row of username in className, created (with an empty list) when missing. The requests row is
// readable by its user (the app reads it directly); the accepted row only with the master key.
function ensureRow(className, username, userId) {
  const field = LIST_FIELD[className];
  return withLock(`${className}:${username}`, async () => {
    let row = await findRow(className, username);
    if (row) {
      if (!Array.isArray(row.get(field))) {
        row.set(field, []);
        await row.save(null, MASTER);
      }
      return row;
    }
    row = new Parse.Object(className);
    row.set('username', username);
    row.set(field, []);
    row.setACL(rowACL(className, userId));
    await row.save(null, MASTER);
    return row;
  });
}

async function listOf(className, username) {
  const row = await findRow(className, username);
  return row ? stringList(row.get(LIST_FIELD[className])) : [];
}

async function addToList(className, owner, value) {
  const row = await ensureRow(className, owner.get('username'), owner.id);
  row.addUnique(LIST_FIELD[className], value);
  await row.save(null, MASTER);
}

async function removeFromList(className, username, value) {
  const row = await findRow(className, username);
  if (row) {
    row.remove(LIST_FIELD[className], value);
    await row.save(null, MASTER);
  }
}

function userByName(username) {
  return new Parse.Query(Parse.User).equalTo('username', username).first(MASTER);
}

// Users named in usernames, in that order; names without a user are skipped.
async function usersByNames(usernames) {
  if (usernames.length === 0) {
    return [];
  }
  const users = await new Parse.Query(Parse.User)
    .containedIn('username', usernames)
    .include('userProfile')
    .limit(QUERY_LIMIT)
    .find(MASTER);
  const byName = new Map(users.map((user) => [user.get('username'), user]));
  return usernames.filter((name) => byName.has(name)).map((name) => byName.get(name));
}

// A complete _User object as the Android SDK decodes it (ParseUser with its data), without the
// sign-in services' tokens and the ACL.
function userJSON(user) {
  const json = user.toJSON();
  delete json.authData;
  delete json.sessionToken;
  delete json.ACL;
  json.__type = 'Object';
  json.className = '_User';
  return json;
}

function profileOf(user) {
  const profile = user.get('userProfile');
  if (profile && typeof profile.isDataAvailable === 'function' && profile.isDataAvailable()) {
    return profile;
  }
  return null;
}

function nonEmptyString(value) {
  return typeof value === 'string' && value.trim() !== '' ? value : null;
}

// ---------------------------------------------------------------------------------------------
// rows of a user: made at sign-up, moved along when the username changes (the app renames users
// after a Facebook or Twitter sign-up), removed with the user

async function renameUsername(user, oldName, newName) {
  for (const className of [REQUESTS, ACCEPTED]) {
    const field = LIST_FIELD[className];
    await withLock(`${className}:${newName}`, async () => {
      const own = await findRow(className, oldName);
      if (!own) {
        return;
      }
      const existing = await findRow(className, newName);
      if (existing) {
        // A row left under the new name (e.g. by a deleted user of that name) takes over the list.
        existing.addAllUnique(field, stringList(own.get(field)));
        existing.setACL(rowACL(className, user.id));
        await existing.save(null, MASTER);
        await own.destroy(MASTER);
      } else {
        own.set('username', newName);
        await own.save(null, MASTER);
      }
    });
    const referring = await new Parse.Query(className).containsAll(field, [oldName]).limit(QUERY_LIMIT).find(MASTER);
    for (const row of referring) {
      row.remove(field, oldName);
      await row.save(null, MASTER);
      row.addUnique(field, newName);
      await row.save(null, MASTER);
    }
  }
  await ensureRow(REQUESTS, newName, user.id);
  await ensureRow(ACCEPTED, newName, user.id);
}

Parse.Cloud.afterSave(Parse.User, async (request) => {
  const user = request.object;
  const username = user.get('username');
  if (!username) {
    return;
  }
  const oldName = request.original ? request.original.get('username') : null;
  if (!request.original) {
    await ensureRow(REQUESTS, username, user.id);
    await ensureRow(ACCEPTED, username, user.id);
  } else if (oldName && oldName !== username) {
    await renameUsername(user, oldName, username);
  }
});

Parse.Cloud.afterDelete(Parse.User, async (request) => {
  const username = request.object.get('username');
  if (!username) {
    return;
  }
  for (const className of [REQUESTS, ACCEPTED]) {
    const field = LIST_FIELD[className];
    const own = await findRow(className, username);
    if (own) {
      await own.destroy(MASTER);
    }
    const referring = await new Parse.Query(className).containsAll(field, [username]).limit(QUERY_LIMIT).find(MASTER);
    for (const row of referring) {
      row.remove(field, username);
      await row.save(null, MASTER);
    }
  }
});

// ---------------------------------------------------------------------------------------------
// friends

// The caller's trusted friends as complete _User objects (the caller not among them).
Parse.Cloud.define('getTrustedUsers', async (request) => {
  const me = requireUser(request);
  const names = (await listOf(ACCEPTED, me.get('username'))).filter((name) => name !== me.get('username'));
  const users = await usersByNames(names);
  return users.filter((user) => user.id !== me.id).map(userJSON);
});

// The users whose friend request to the caller is pending, in the order they asked.
Parse.Cloud.define('getPendingRequestsAsUserObjects', async (request) => {
  const me = requireUser(request);
  const users = await usersByNames(await listOf(REQUESTS, me.get('username')));
  return users.map(userJSON);
});

// The caller asks acceptorUsername to become a trusted friend.
Parse.Cloud.define('sendFriendRequest', async (request) => {
  const me = requireUser(request);
  const myName = me.get('username');
  const acceptorName = requireString(request.params, 'acceptorUsername');
  if (acceptorName === myName) {
    throw fail('You cannot send a friend request to yourself.');
  }
  const acceptor = await userByName(acceptorName);
  if (!acceptor) {
    throw fail(`There is no user named ${acceptorName}.`);
  }
  if ((await listOf(ACCEPTED, myName)).includes(acceptorName)) {
    return `${acceptorName} is already a trusted friend.`;
  }
  await addToList(REQUESTS, acceptor, myName);
  // sendPushFromServer asks for a push to the acceptor; this stand-in sends no push.
  return `Friend request sent to ${acceptorName}.`;
});

// The caller accepts the pending request of requesterUsername: both become trusted friends.
Parse.Cloud.define('acceptFriendRequest', async (request) => {
  const me = requireUser(request);
  const myName = me.get('username');
  const requesterName = requireString(request.params, 'requesterUsername');
  if (!(await listOf(REQUESTS, myName)).includes(requesterName)) {
    throw fail(`There is no pending friend request from ${requesterName}.`);
  }
  const requester = await userByName(requesterName);
  if (!requester) {
    await removeFromList(REQUESTS, myName, requesterName);
    throw fail(`There is no user named ${requesterName}.`);
  }
  await addToList(ACCEPTED, me, requesterName);
  await addToList(ACCEPTED, requester, myName);
  await removeFromList(REQUESTS, myName, requesterName);
  // A request the caller had sent the other way is settled as well.
  await removeFromList(REQUESTS, requesterName, myName);
  return `${requesterName} and ${myName} are now trusted friends.`;
});

// The caller refuses the pending request of deniedUsername.
Parse.Cloud.define('denyFriendRequest', async (request) => {
  const me = requireUser(request);
  const myName = me.get('username');
  const deniedName = requireString(request.params, 'deniedUsername');
  if (!(await listOf(REQUESTS, myName)).includes(deniedName)) {
    throw fail(`There is no pending friend request from ${deniedName}.`);
  }
  await removeFromList(REQUESTS, myName, deniedName);
  return `Friend request from ${deniedName} denied.`;
});

// Users of the app among the caller's device contacts (by phone number or e-mail) that the caller
// can still send a request to, as plain maps for the "add friends" list.
Parse.Cloud.define('getAllFriendsToSendRequests', async (request) => {
  const me = requireUser(request);
  const myName = me.get('username');
  const phoneNumbers = stringList(request.params.phoneNumbers);
  const emails = stringList(request.params.emails);
  if (phoneNumbers.length === 0 && emails.length === 0) {
    return [];
  }
  const emailSet = new Set(emails.map((email) => email.toLowerCase()));
  const phoneSet = new Set(phoneNumbers);

  const queries = [];
  if (phoneNumbers.length > 0) {
    queries.push(new Parse.Query(Parse.User).containedIn('phoneNumber', phoneNumbers));
  }
  if (emails.length > 0) {
    queries.push(new Parse.Query(Parse.User).containedIn('email', Array.from(new Set(emails.concat(Array.from(emailSet))))));
  }
  const query = queries.length === 1 ? queries[0] : Parse.Query.or(...queries);
  const found = await query.notEqualTo('objectId', me.id).include('userProfile').limit(QUERY_LIMIT).find(MASTER);

  // Already trusted, already asked by the caller, or already asking the caller: nothing to send.
  const excluded = new Set(await listOf(ACCEPTED, myName));
  for (const name of await listOf(REQUESTS, myName)) {
    excluded.add(name);
  }
  const askedRows = await new Parse.Query(REQUESTS).containsAll('requests', [myName]).limit(QUERY_LIMIT).find(MASTER);
  for (const row of askedRows) {
    excluded.add(row.get('username'));
  }

  const result = [];
  for (const user of found) {
    const username = nonEmptyString(user.get('username'));
    if (!username || username === myName || excluded.has(username)) {
      continue;
    }
    const profile = profileOf(user);
    const entry = {
      username,
      name: (profile && nonEmptyString(profile.get('name'))) || username,
      source: 'Contacts',
    };
    const phone = user.get('phoneNumber');
    if (typeof phone === 'string' && phoneSet.has(phone)) {
      entry.phoneNumber = phone;
    }
    const email = user.get('email');
    if (typeof email === 'string' && emailSet.has(email.toLowerCase())) {
      entry.email = email;
    }
    if (profile) {
      const picture = profile.get('profilePicFile');
      if (picture && typeof picture.url === 'function' && picture.url()) {
        entry.url = picture.url();
      }
      for (const key of ['collegeString', 'hometown', 'gender']) {
        if (nonEmptyString(profile.get(key))) {
          entry[key] = profile.get(key);
        }
      }
      const birthday = profile.get('birthday');
      if (birthday instanceof Date || nonEmptyString(birthday)) {
        entry.birthday = birthday;
      }
    }
    result.push(entry);
  }
  return result;
});

// Users of the app among the caller's Facebook friends (by Facebook id).
Parse.Cloud.define('getAllFacebookUsers', async (request) => {
  const me = requireUser(request);
  const facebookIds = stringList(request.params.facebookIds);
  if (facebookIds.length === 0) {
    return [];
  }
  const users = await new Parse.Query(Parse.User)
    .containedIn('fbId', facebookIds)
    .notEqualTo('objectId', me.id)
    .include('userProfile')
    .limit(QUERY_LIMIT)
    .find(MASTER);
  return users.map(userJSON);
});

// ---------------------------------------------------------------------------------------------
// location, leaderboard, dialogs

// Stores the caller's last location fix (read by trusted friends' maps and by the leaderboard).
Parse.Cloud.define('saveCurrentLocation', async (request) => {
  const me = requireUser(request);
  const params = request.params;
  const latitude = Number.parseFloat(requireString(params, 'latitudeString'));
  const longitude = Number.parseFloat(requireString(params, 'longitudeString'));
  if (!Number.isFinite(latitude) || latitude < -90 || latitude > 90 ||
      !Number.isFinite(longitude) || longitude < -180 || longitude > 180) {
    throw fail('latitudeString and longitudeString must be a valid position.');
  }
  let timestamp = new Date();
  if (params.timestampString !== undefined) {
    const seconds = Number(params.timestampString);
    if (!Number.isFinite(seconds) || seconds <= 0) {
      throw fail('timestampString must be seconds since 1970.');
    }
    timestamp = new Date(seconds * 1000);
  }
  me.set('currentLocation', new Parse.GeoPoint(latitude, longitude));
  me.set('currentTimestamp', timestamp);
  if (nonEmptyString(params.currentAddress)) {
    me.set('currentAddress', params.currentAddress);
  }
  if (nonEmptyString(params.timeZoneString)) {
    me.set('timeZone', params.timeZoneString);
  }
  await me.save(null, MASTER);
  return {
    latitude,
    longitude,
    timestamp,
  };
});

// College areas with the number of users whose last reported location (at most ACTIVE_HOURS old)
// lies inside each area, most users first.
Parse.Cloud.define('getLeaderboardList', async () => {
  const areas = await new Parse.Query('GeoFencedAreas').equalTo('placeType', 'college').limit(QUERY_LIMIT).find(MASTER);
  const since = new Date(Date.now() - ACTIVE_HOURS * 3600 * 1000);
  for (const area of areas) {
    const center = area.get('location');
    if (!(center instanceof Parse.GeoPoint)) {
      continue;
    }
    const radius = Number(area.get('radiusMiles')) > 0 ? Number(area.get('radiusMiles')) : DEFAULT_RADIUS_MILES;
    const count = await new Parse.Query(Parse.User)
      .withinMiles('currentLocation', center, radius, false)
      .greaterThanOrEqualTo('currentTimestamp', since)
      .count(MASTER);
    if (area.get('currentUsers') !== count) {
      area.set('currentUsers', count);
      await area.save(null, MASTER);
    }
  }
  areas.sort((a, b) => (Number(b.get('currentUsers')) || 0) - (Number(a.get('currentUsers')) || 0));
  return areas;
});

// The dialog texts named in dialogNames (app review questions).
Parse.Cloud.define('getDialogParametersForAppReview', async (request) => {
  const names = stringList(request.params.dialogNames);
  if (names.length === 0) {
    return [];
  }
  return new Parse.Query('DialogParameters').containedIn('dialogName', names).limit(QUERY_LIMIT).find(MASTER);
});

// ---------------------------------------------------------------------------------------------
// advertiser record and push events

// Keeps one advertiser record per e-mail with the device's advertising id and addresses.
Parse.Cloud.define('updateAdvertiserIDForUser', async (request) => {
  const params = request.params;
  const user = request.user;
  const email = nonEmptyString(params.email) || (user && nonEmptyString(user.get('email')));
  if (!email) {
    throw fail('Parameter email is required.');
  }
  const typeFlag = Number.parseInt(params.advertiserTypeFlag, 10);
  return withLock(`SolveMediaUser:${email.toLowerCase()}`, async () => {
    let record = await new Parse.Query('SolveMediaUser').equalTo('email', email.toLowerCase()).first(MASTER);
    if (!record) {
      record = new Parse.Object('SolveMediaUser');
      record.set('email', email.toLowerCase());
      record.setACL(new Parse.ACL());
    }
    if (user) {
      record.set('user', Parse.User.createWithoutData(user.id));
    }
    record.set('advertiserId', nonEmptyString(params.advertiserId) || 'none');
    if (Number.isFinite(typeFlag)) {
      record.set('advertiserTypeIdFlag', typeFlag);
    }
    for (const key of ['ipAddress', 'wifiIpAddress', 'operatingSystemVersion', 'phoneNumber']) {
      if (nonEmptyString(params[key])) {
        record.set(key, params[key]);
      }
    }
    await record.save(null, MASTER);
    return record;
  });
});

// Gson renders an org.json.JSONObject as {"nameValuePairs": {...}} (and a JSONArray as {"values": [...]}),
// at every level; this gives back the plain JSON.
function unwrapGson(value) {
  if (Array.isArray(value)) {
    return value.map(unwrapGson);
  }
  if (value && typeof value === 'object') {
    const keys = Object.keys(value);
    if (keys.length === 1 && keys[0] === 'nameValuePairs' && value.nameValuePairs && typeof value.nameValuePairs === 'object') {
      return unwrapGson(value.nameValuePairs);
    }
    if (keys.length === 1 && keys[0] === 'values' && Array.isArray(value.values)) {
      return unwrapGson(value.values);
    }
    const plain = {};
    for (const key of keys) {
      plain[key] = unwrapGson(value[key]);
    }
    return plain;
  }
  return value;
}

// The push payload the app sends as jsonData (Gson's rendering of the payload's JSONObject), or null
// when it is no JSON object.
function pushPayload(jsonData) {
  if (!nonEmptyString(jsonData)) {
    return null;
  }
  try {
    const payload = unwrapGson(JSON.parse(jsonData));
    return payload && typeof payload === 'object' && !Array.isArray(payload) ? payload : null;
  } catch (error) {
    return null;
  }
}

// Records a push event the app reports (received, dismissed, opened) and returns the record.
async function recordPushEvent(request) {
  const params = request.params;
  const event = new Parse.Object('PushEvent');
  event.set('cloudCallName', nonEmptyString(params.cloudCallName) || request.functionName);
  event.set('functionName', request.functionName);
  if (nonEmptyString(params.intentToString)) {
    event.set('intent', params.intentToString);
  }
  const jsonData = params.jsonData;
  const payload = pushPayload(jsonData);
  if (payload !== null) {
    event.set('payload', payload);
  } else if (nonEmptyString(jsonData)) {
    event.set('payloadText', jsonData);
  }
  if (request.installationId) {
    event.set('installationId', request.installationId);
  }
  const acl = new Parse.ACL();
  if (request.user) {
    event.set('user', Parse.User.createWithoutData(request.user.id));
    acl.setReadAccess(request.user.id, true);
  }
  event.setACL(acl);
  try {
    await event.save(null, MASTER);
  } catch (error) {
    // Keys with "$" or "." cannot be stored as object keys: keep such a payload as text.
    if (error.code !== Parse.Error.INVALID_NESTED_KEY || payload === null) {
      throw error;
    }
    event.unset('payload');
    event.set('payloadText', jsonData);
    await event.save(null, MASTER);
  }
  return event;
}

for (const name of ['onReceiveAndroid', 'onPushReceiveAndroid', 'onPushDismissAndroid', 'onPushOpenAndroid']) {
  Parse.Cloud.define(name, recordPushEvent);
}
