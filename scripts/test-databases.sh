#!/usr/bin/env bash
# Installs MariaDB (for -dbms:MySQL) and PostgreSQL from Debian's packages when missing, starts
# them and creates the test user and database in each, as named in src/test/resources/testdb.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
. src/test/resources/testdb.properties

missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server mariadb-client"
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || missing="$missing postgresql"
if [ -n "$missing" ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q $missing
fi

# MariaDB
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $database;
CREATE DATABASE IF NOT EXISTS $mixed_case_database;
CREATE USER IF NOT EXISTS '$user'@'%' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL ON $database.* TO '$user'@'%';
GRANT ALL ON $database.* TO '$user'@'localhost';
GRANT ALL ON $mixed_case_database.* TO '$user'@'%';
GRANT ALL ON $mixed_case_database.* TO '$user'@'localhost';
SQL

# PostgreSQL
pg_version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$pg_version main" || pg_createcluster "$pg_version" main
pg_lsclusters -h | grep -q "^$pg_version main .* online" || pg_ctlcluster "$pg_version" main start
psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qAt -c \"$1\""; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = '$user'")" = "1" ] \
	|| psql_admin "CREATE ROLE $user LOGIN PASSWORD '$password'"
[ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = '$database'")" = "1" ] \
	|| psql_admin "CREATE DATABASE $database OWNER $user"
echo "test databases ready: MariaDB on $mysql_port, PostgreSQL on $pg_port"
