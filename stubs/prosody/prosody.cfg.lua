-- Stand-in for the app's XMPP server (the IM server that server info 6/0020 hands out as type 2):
-- Debian's prosody for the domain im.chat.example, c2s on 127.0.0.1:5222, no TLS, plain auth,
-- in-band registration, roster, presence and vcard-temp (mod_vcard keeps custom vCard fields).
-- Data, pid and log live under /tmp/prosody-elneren. start.sh starts it.
run_as_root = true -- CI runs as root; mod_posix refuses root without this
pidfile = "/tmp/prosody-elneren/prosody.pid"
data_path = "/tmp/prosody-elneren/data"
log = { info = "/tmp/prosody-elneren/prosody.log" }
certificates = "/tmp/prosody-elneren"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
modules_enabled = { "roster", "saslauth", "disco", "vcard", "register", "posix" }
modules_disabled = { "s2s" }
VirtualHost "im.chat.example"
