// Stand-in for the e-mail service of the app's own Parse backend (that backend is not in the project).
// parse-server hands every mail it would send (password reset, e-mail verification) to this adapter,
// which writes it as one text file into a folder instead of sending it. File name:
//   <UTC time>-<pid>-<sequence>-<kind>-<recipient>.eml
// with kind = password-reset, verification or mail. The file holds To/Subject/Date headers, an
// X-Mail-Kind header, an X-Link header with the link (when the mail carries one), a blank line and the body.
'use strict';

const fs = require('fs');
const path = require('path');

let sequence = 0;

function FileMailAdapter(options) {
  const folder = path.resolve((options && options.folder) || path.join(__dirname, 'data', 'mail'));
  fs.mkdirSync(folder, { recursive: true });

  function write(kind, mail) {
    const now = new Date();
    const stamp = now.toISOString().replace(/[:.]/g, '-');
    const recipient = String(mail.to || 'unknown').replace(/[^A-Za-z0-9@._+-]/g, '_');
    sequence += 1;
    const name = `${stamp}-${process.pid}-${sequence}-${kind}-${recipient}.eml`;
    const lines = [
      `To: ${mail.to || ''}`,
      `Subject: ${mail.subject || ''}`,
      `Date: ${now.toUTCString()}`,
      `X-Mail-Kind: ${kind}`,
    ];
    if (mail.link) {
      lines.push(`X-Link: ${mail.link}`);
    }
    lines.push('', mail.text || '', '');
    // Write under a temporary name first, so a reader never sees half a mail.
    const target = path.join(folder, name);
    const partial = path.join(folder, `.${name}.part`);
    fs.writeFileSync(partial, lines.join('\n'));
    fs.renameSync(partial, target);
    return target;
  }

  function recipientOf(user) {
    return user.get('email') || user.get('username');
  }

  return {
    sendMail(mail) {
      write('mail', mail);
      return Promise.resolve();
    },

    sendPasswordResetEmail({ link, appName, user }) {
      write('password-reset', {
        to: recipientOf(user),
        subject: `Password Reset for ${appName}`,
        link,
        text: `Hi,\n\nYou requested to reset your password for ${appName}.\n\n` +
          `Click here to reset it:\n${link}\n`,
      });
      return Promise.resolve();
    },

    sendVerificationEmail({ link, appName, user }) {
      write('verification', {
        to: recipientOf(user),
        subject: `Please verify your e-mail for ${appName}`,
        link,
        text: `Hi,\n\nYou are being asked to confirm the e-mail address ${user.get('email')} with ${appName}.\n\n` +
          `Click here to confirm it:\n${link}\n`,
      });
      return Promise.resolve();
    },
  };
}

module.exports = FileMailAdapter;
