# Sourced by .ci/run (as root): installs MariaDB and PostgreSQL when missing, starts them on this
# machine's loopback (the Debian defaults bind 127.0.0.1 / localhost), creates the test user and
# database, and exports their addresses for 003_security's mapper tests. Safe to run again.
dbpkgs=()
[ -x /usr/sbin/mariadbd ] || dbpkgs+=(mariadb-server)
compgen -G '/usr/lib/postgresql/*/bin/postgres' >/dev/null || dbpkgs+=(postgresql)
if [ ${#dbpkgs[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${dbpkgs[@]}"
fi

mariadb-admin --silent ping >/dev/null 2>&1 || service mariadb start
[[ "$(pg_lsclusters -h)" == *online* ]] || service postgresql start
for _ in $(seq 30); do
    mariadb-admin --silent ping >/dev/null 2>&1 && pg_isready -q -h 127.0.0.1 && break
    sleep 1
done

# The tests make their own databases / schemas named sectest_* and drop them afterwards.
mariadb -e "CREATE USER IF NOT EXISTS 'sectest'@'localhost' IDENTIFIED BY 'sectest';
    CREATE USER IF NOT EXISTS 'sectest'@'127.0.0.1' IDENTIFIED BY 'sectest';
    GRANT ALL ON \`sectest%\`.* TO 'sectest'@'localhost';
    GRANT ALL ON \`sectest%\`.* TO 'sectest'@'127.0.0.1';
    CREATE DATABASE IF NOT EXISTS sectest;"
pg() { (cd / && runuser -u postgres -- "$@"); }
[ "$(pg psql -qtAc "SELECT 1 FROM pg_roles WHERE rolname = 'sectest'")" = 1 ] \
    || pg psql -qc "CREATE ROLE sectest LOGIN PASSWORD 'sectest'"
[ "$(pg psql -qtAc "SELECT 1 FROM pg_database WHERE datname = 'sectest'")" = 1 ] || pg createdb -O sectest sectest

export SECURITY_MYSQL_URL=jdbc:mariadb://127.0.0.1:3306/sectest SECURITY_MYSQL_USER=sectest SECURITY_MYSQL_PASSWORD=sectest
export SECURITY_PG_URL=jdbc:postgresql://127.0.0.1:5432/sectest SECURITY_PG_USER=sectest SECURITY_PG_PASSWORD=sectest
