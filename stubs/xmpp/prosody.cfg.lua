-- Stand-in: the chat push server, Debian's prosody, for stubs/xmpp/start.sh (which runs it from its
-- run folder; the server works in data_path, where the pid file and logs land too). It listens on 127.0.0.1:5222 for the domain
-- that AgentChat connects with, "xmpp-client", without TLS and with plain passwords.
pidfile = "prosody.pid"
data_path = "data"
certificates = "."
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq"; "legacyauth"; "offline" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "prosody.log"; error = "prosody.err" }
VirtualHost "xmpp-client"
