#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when absent, starts it, creates the database and user
# that tbbpm-context.xml defaults to, and loads the schema. Safe to run again.
set -eu
cd "$(dirname "$0")/.."
DB="${TBBPM_DB:-tbbpm}"
DB_USER="${TBBPM_DB_USER:-tbbpm}"
DB_PASSWORD="${TBBPM_DB_PASSWORD:-tbbpm}"
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;"
mariadb "$DB" < src/main/resources/sql/tbbpm-mysql.sql
