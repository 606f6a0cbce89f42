// Stand-ins for the Facebook and Twitter sign-in services as seen by the app's own Parse backend (that
// backend is not in the project). The real parse-server adapters check the tokens with Facebook's and
// Twitter's servers, which these machines cannot reach. These accept the auth data the app sends
// (ParseFacebookUtils: {id, access_token, expiration_date}; ParseTwitterUtils: {id, screen_name,
// auth_token, auth_token_secret, consumer_key, consumer_secret}) as long as it names a user id.
'use strict';

function parseError(code, message) {
  const Parse = global.Parse || require('parse/node');
  return new Parse.Error(code, message);
}

function standIn(provider) {
  // Any non-empty id is taken as the service's user id.
  function validateAuthData(authData) {
    const id = authData && authData.id;
    if (typeof id === 'string' && id.trim() !== '') {
      return Promise.resolve();
    }
    // 101 is what the real adapters answer for auth data they cannot accept.
    return Promise.reject(parseError(101, `${provider} auth is invalid for this user: no id.`));
  }

  return {
    enabled: true,
    module: {
      // parse-server calls this on the adapter it built from the real one. It replaces the real
      // adapter's check for API keys (Twitter's wants consumer_key/secret) and its step before the
      // user lookup (Twitter's exchanges an OAuth code with Twitter) by the id check below.
      validateOptions(options) {
        if (!options || typeof options !== 'object') {
          throw new Error(`${provider} auth options are required.`);
        }
        this.beforeFind = validateAuthData;
      },
      // The app id the client signed in with is not checked against the service.
      validateAppId() {
        return Promise.resolve();
      },
      validateAuthData,
    },
  };
}

module.exports = {
  facebook: standIn('facebook'),
  twitter: standIn('twitter'),
};
